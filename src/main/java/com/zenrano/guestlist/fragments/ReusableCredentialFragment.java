/*
 * Collects a name, a tag, an optional tag label and an optional access template, then hands them
 * to a background task that saves a reusable credential. Templates come from the local SQLite
 * database when the view is built, filtered by the selected facility and, if one is set, the
 * selected device. The tag can be typed, read with the camera barcode scanner, or read through a
 * separate Bluetooth reader activity, and both scan results arrive in onActivityResult. Saving
 * runs AddReusableCredentialSyncTask on the shared worker pool, and its outcome arrives through a
 * local broadcast. The receiver for that broadcast is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.zenrano.guestlist.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ATIDActivity;
import com.zenrano.guestlist.activites.ActResuableCred;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.items.AlertMessageDialog;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.items.SingleSelectSpinner;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplate;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredential;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredentialFacilityMapping;
import com.zenrano.guestlist.services.sync.AddReusableCredentialSyncTask;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ReusableCredentialFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreate, and used to register saveReceiver there and unregister it in onDestroy.
     */
    public LocalBroadcastManager broadcastManager;
    private TextView templateText;
    private EditText nameField;
    private EditText tagField;
    private ImageView scanImage;
    private EditText tagLabelField;
    private ScrollView scrollView;
    /**
     * Index 0 always holds the "select template" placeholder, and database rows follow in
     * case-insensitive name order. The list is empty if loading failed.
     */
    private ArrayList<Entity> templates;
    private Entity selectedTemplate;
    /**
     * Stays -1 until a template is auto-picked or chosen, and is passed to SingleSelectSpinner as
     * the preselected position.
     */
    private int selectedTemplateIndex = -1;
    /**
     * These codes, together with IntentIntegrator.REQUEST_CODE for camera scans, let the
     * permission and activity result callbacks tell the flows apart.
     */
    private final int CAMERA_PERMISSION_REQUEST = 199;
    private final int SCAN_REQUEST = 894;
    private final int BLUETOOTH_ENABLE_REQUEST = 838;
    /**
     * Stored as tagField's view tag. onTagButtonClick reads it to decide whether the scan icon
     * starts a scan or clears the field.
     */
    private final String tagAdd = "TAG_ADD";
    private final String tagRemove = "TAG_REMOVE";
    private LoadingDialog loadingDialog;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Receives the outcome of a save. It first dismisses the loading dialog, if this instance
     * created one in submitCredential before starting the save task.
     */
    private BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // A missing status extra gives -1, which matches neither case, so only the dialog is
            // dismissed.
            switch (intent.getIntExtra("reusable_cred_status", -1)) {
                case 1:
                    Toast.makeText(context, context.getResources().getString(R.string.msg_credential_added_successfully), Toast.LENGTH_LONG).show();
                    ((ActResuableCred) getActivity()).finish();
                    break;
                case 0:
                    Toast.makeText(context, intent.getStringExtra("reusable_cred_error_message"), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registering here rather than in onCreateView keeps the receiver alive for the fragment's
        // whole life, matching the unregister in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        registerSaveReceiver();
    }

    private void registerSaveReceiver() {

        IntentFilter intentFilter = new IntentFilter("COM.ISS247.SAVE_REUSABLE_CRED");
        broadcastManager.registerReceiver(saveReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_resusable_credential, container, false);
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        templateText = (TextView) view.findViewById(R.id.press_box);
        templateText.setOnClickListener(this);
        scanImage = (ImageView) view.findViewById(R.id.imageViewAddReusableCredAddTag);
        scanImage.setOnClickListener(this);
        nameField = (EditText) view.findViewById(R.id.credential_name);
        tagField = (EditText) view.findViewById(R.id.editTextAddReusableCredAddTag);
        tagLabelField = (EditText) view.findViewById(R.id.tag_label);
        scrollView = (ScrollView) view.findViewById(R.id.resuableScroll);

        // This must run after templateText is bound. loadTemplates writes to it when exactly one
        // template exists, and a null view there would throw before the list is filled.
        templates = loadTemplates();
        // The field starts empty and the watcher only fires on changes, so the initial mode is set
        // by hand.
        tagField.setTag(tagAdd);

        tagField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon and mode follow the text. For example, typing "A" switches to remove
                // mode, and clearing the field switches back to scan mode.
                if (s.length() <= 0) {
                    tagField.setTag(tagAdd);
                    scanImage.setImageResource(R.drawable.ic_scan_logo);
                } else if (s.length() > 0) {
                    tagField.setTag(tagRemove);
                    scanImage.setImageResource(R.drawable.ic_remove_tag);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void showTemplateSelector() {
        try {
            final String selectTemplateLabel = getActivity().getResources().getString(R.string.lbl_select_template);
            // Two entries means the placeholder plus at least one real template. A list of one, or
            // an empty list after a failed load, shows the no-template message instead.
            if (templates.size() >= 2) {

                SingleSelectSpinner spinner = new SingleSelectSpinner(getActivity(), selectedTemplateIndex, new SingleSelectSpinner.SelectionButtonListener() {
                    @Override
                    public void onConfirm(Entity entity, AlertDialog alertDialog) {
                        if (entity != null) {

                            // Picking the placeholder changes the label and index and clears
                            // selectedTemplate.
                            if (selectTemplateLabel.equals(entity.getValue())) {
                                templateText.setText(selectTemplateLabel);
                                selectedTemplate = null;

                                // indexOf depends on Entity.equals, and the spinner is given this
                                // same list, so the placeholder normally maps back to 0.
                                selectedTemplateIndex = templates.indexOf(entity);

                            } else {
                                selectedTemplate = entity;
                                selectedTemplateIndex = templates.indexOf(entity);
                                templateText.setText(entity.getValue());


                            }


                            // The dialog closes only on a confirmed pick. A null pick keeps it
                            // open and shows a toast.
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_select_template), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                spinner.setItems(templates);

                spinner.setTitle(selectTemplateLabel);
                spinner.performClick();

            } else {
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.no_template_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkCameraPermission() {
        // Check for the needed permission
        if (AppUtils.isMarshmallowOrLater()) {
            if (AppUtils.hasPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA)) {
                startCameraScan();
            } else {
                // The answer arrives in onRequestPermissionsResult, which starts the scan if the
                // permission was granted.
                AppUtils.requestFragmentPermission(this, Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST);
            }
        } else {
            startCameraScan();
        }

    }

    private void startCameraScan() {
        hideKeyboard();
        // Binding to the support fragment makes the scan result return to this fragment's
        // onActivityResult under IntentIntegrator.REQUEST_CODE.
        final IntentIntegrator barcodeScanner = IntentIntegrator.forSupportFragment(this);
        barcodeScanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        barcodeScanner.setPrompt(getString(R.string.app_name));
        barcodeScanner.setCameraId(0);
        barcodeScanner.setBeepEnabled(false);
        barcodeScanner.setOrientationLocked(true);
        barcodeScanner.setBarcodeImageEnabled(false);
        barcodeScanner.initiateScan();
    }

    /**
     * Builds the placeholder-first template list and auto-selects the only template when there is
     * exactly one. Any failure is swallowed and yields an empty list, and the shared database is
     * closed after every call.
     */
    private ArrayList<Entity> loadTemplates() {
        ArrayList<Entity> templatesList = new ArrayList<>();

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        try {
            database.beginTransaction();
            List<Entity> accessTemplates = new ArrayList<Entity>();
            // Both IDs are parsed from stored strings. A missing or non-numeric value throws, and
            // the catch returns an empty list.
            int facility_id = Integer.valueOf(preferenceStore.getString("selected_facility_id"));
            int device_id = Integer.valueOf(preferenceStore.getString("selected_device_id"));

            StringBuilder query = new StringBuilder();
            query.append("SELECT template_name,template_id FROM access_templates JOIN access_templates_facility_mapping ON access_templates.template_id = access_templates_facility_mapping.access_template_id");

            // If device id is not set(device id : 0) as the selected device then load all the access templates mapped to the selected facility else load the templates mapped to the device.
            if(device_id != 0) {

                query.append(" JOIN access_templates_device_mapping ON access_templates.template_id = access_templates_device_mapping.access_template_id where access_templates_facility_mapping.facility_id = "+facility_id+" AND access_templates_device_mapping.device_id = "+device_id+" AND deleted = 0 ORDER BY template_name COLLATE NOCASE");
            } else {

                // For example, facility 5 with device 0 loads every non-deleted template mapped to
                // facility 5, with no device filter.
                query.append(" where access_templates_facility_mapping.facility_id = "+facility_id+" AND deleted = 0 ORDER BY template_name COLLATE NOCASE");
            }



            Cursor cursor = database.rawQuery(query.toString(), null);
            AccessTemplate defaultTitle = new AccessTemplate();

            defaultTitle.setTemplateName(getActivity().getResources().getString(R.string.lbl_select_template));
            // The list is still empty here, so the placeholder gets ID 0.
            defaultTitle.setTemplateId(accessTemplates.size());

            accessTemplates.add(defaultTitle);
            if (cursor.moveToFirst()) {
                do {
                    AccessTemplate accessTemplate = new AccessTemplate();
                    accessTemplate.setTemplateName((cursor.getString(0)));
                    accessTemplate.setTemplateId(cursor.getInt(1));
                    accessTemplates.add(accessTemplate);
                } while (cursor.moveToNext());
            }
            cursor.close();

            database.setTransactionSuccessful();

            // A size of two means a single real template, so it is preselected and the user need
            // not open the picker.
            if (accessTemplates.size() == 2) {
                templateText.setText(((AccessTemplate) accessTemplates.get(1)).getTemplateName());
                selectedTemplateIndex = 1;
                selectedTemplate = accessTemplates.get(1);
            }
            // Copying only after the query succeeds means a failure anywhere leaves the returned
            // list empty rather than partly filled.
            templatesList.addAll(accessTemplates);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            DatabaseManager.getInstance().close();
        }
        return templatesList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.press_box:
                showTemplateSelector();
                break;

            case R.id.imageViewAddReusableCredAddTag:
                onTagButtonClick();
                break;
        }
    }

    private void onTagButtonClick() {

        // In scan mode the stored scanner type picks the path: 0 uses the camera, 1 uses the
        // Bluetooth reader, and any other value does nothing. In remove mode the field is cleared,
        // and the watcher then flips back to scan mode.
        if (tagField.getTag().toString().equals(tagAdd)) {
            if (preferenceStore.getInt("selected_scanner_type") == 0) {
                checkCameraPermission();
            } else if (preferenceStore.getInt("selected_scanner_type") == 1) {

                if (bluetoothAdapter.isEnabled()) {

                    startBluetoothScan();
                } else {

                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result returns as BLUETOOTH_ENABLE_REQUEST, where the adapter state is
                    // checked again before scanning.
                    startActivityForResult(enableBtIntent, BLUETOOTH_ENABLE_REQUEST);
                }
            }

        } else if (tagField.getTag().toString().equals(tagRemove)) {
            tagField.getText().clear();
        }


    }

    private void startBluetoothScan() {
        // The reader's value comes back under SCAN_REQUEST in the BLUETOOTH_SCAN_RESULT extra.
        Intent intent = new Intent(getActivity(), ATIDActivity.class);
        intent.putExtra("IS_FROM_DASHBOARD", false);
        intent.putExtra("IS_LISTING_SCAN", false);


        startActivityForResult(intent, SCAN_REQUEST);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.new_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem retry = menu.findItem(R.id.retry);
            // Hides the retry item from the shared menu. If the item is not found, the exception
            // is caught and super is skipped.
            retry.setVisible(false);
            super.onPrepareOptionsMenu(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {
                case R.id.save:
                    // Consumes the save action. Every other item falls through to super.
                    validateAndSave();

                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null and the exception is caught,
            // leaving the keyboard as it is.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked here. The camera is the only permission this fragment
        // asks for, so any grant starts a camera scan.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length != 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraScan();
        } else {
            // If getting 'Never ask again'/'Dont ask again' is clicked,
            // PERMISSION_DENIDED has been return immediately, without showing the permission dialog box.
            if (AppUtils.isMarshmallowOrLater()) {
                // A false rationale after a denial means the dialog will no longer appear, so the
                // user is told how to grant the camera permission instead.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    AppUtils.showMessage(getActivity(), getString(R.string.app_name), getString(R.string.label_permission_camera_status));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // The parsed result is null or has null contents when the scan was cancelled, and the
            // field is then left untouched.
            final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (result != null && result.getContents() != null) {

                tagField.requestFocus();
                // Clearing before appending replaces any text with the scanned value. The watcher
                // then switches the icon to remove mode.
                tagField.getText().clear();
                tagField.append(result.getContents());
            }
        } else {

            switch (requestCode) {

                case BLUETOOTH_ENABLE_REQUEST:
                    // The result code is ignored, and the adapter's actual state decides whether
                    // to continue to the reader.
                    if (bluetoothAdapter.isEnabled()) {

                        startBluetoothScan();
                    }
                    break;

                case SCAN_REQUEST:

                    // Scanning is only offered while the field is empty, so appending the
                    // reader's value effectively sets it.
                    if (resultCode == Activity.RESULT_OK) {
                        tagField.append(data.getStringExtra("BLUETOOTH_SCAN_RESULT"));
                    } else {
                        // A cancelled read shows the reader's ERROR_MESSAGE if one was returned.
                        // Otherwise it is silent.
                        if (resultCode == Activity.RESULT_CANCELED && data != null && data.hasExtra("ERROR_MESSAGE")) {
                            AppUtils.showMessage(getActivity(), getString(R.string.app_name), data.getStringExtra("ERROR_MESSAGE"));
                        }
                    }
                    break;
            }

        }

    }

    /**
     * Checks run in order: name, then tag, then no spaces in the tag. The first failure shows its
     * error and stops the save, so "AB 12" as a tag gets the spaces message. The template and tag
     * label are optional.
     */
    private void validateAndSave() {

        try {

            String name = nameField.getText().toString();
            String tag = null;
            if (AppUtils.isValidText(name)) {
                tag = tagField.getText().toString();
                if (AppUtils.isValidText(tag)) {
                    if (!tag.toString().contains(" ")) {
                        submitCredential(name, tag);
                    } else {
                        // The number is passed unchanged to ScrollView.fullScroll as the scroll
                        // direction, and the field is focused afterwards.
                        showFieldError(130, tagField, getActivity().getResources().getString(R.string.tag_spaces_validation));
                    }

                } else {
                    showFieldError(130, tagField, getActivity().getResources().getString(R.string.error_enter_tag));
                }

            } else {
                showFieldError(33, nameField, getActivity().getResources().getString(R.string.error_enter_name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showFieldError(final int scrollMove, final EditText editText, String errorMessage) {

        new AlertMessageDialog(getActivity(), errorMessage, new AlertMessageDialog.OkListener() {
            @Override
            public void onOk(AlertDialog alertDialog) {
                alertDialog.dismiss();
                // Posting defers the scroll and focus until after the current dismiss call has
                // returned.
                new Handler().post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(scrollMove);
                        editText.requestFocus();
                    }
                });
            }
        });
    }

    private void submitCredential(String name, String tag) {

        // Without a network connection nothing is built or queued, and only the error dialog is
        // shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {

            String templateName = "";
            String tagLabel = tagLabelField.getText().toString();

            // With no template chosen, or the placeholder chosen, the credential is sent with an
            // empty template name and ID 0.
            int templateId = 0;
            if (selectedTemplate != null && AppUtils.isValidText(selectedTemplate.getValue())) {
                templateName = selectedTemplate.getValue();
                // The template ID is parsed from the entity key. A non-numeric key throws, which
                // validateAndSave catches, so nothing is saved.
                templateId = Integer.valueOf(selectedTemplate.getKey());

            }
            if (!AppUtils.isValidText(tagLabel)) {
                tagLabel = "";
            }

            //facility list
            ArrayList<ReusableCredentialFacilityMapping> facilityMappings = new ArrayList<>();

            // The credential is mapped only to the currently selected facility, taken from
            // preferences.
            String facilityId = preferenceStore.getString("selected_facility_id");
            String facilityName = preferenceStore.getString("selected_facility_name");

            ReusableCredentialFacilityMapping reusableCredentialFacilityMapping = new ReusableCredentialFacilityMapping(facilityId, facilityName);
            facilityMappings.add(reusableCredentialFacilityMapping);

            // The current time in milliseconds, as a string, serves as the credential's unique ID.
            String unique_id = String.valueOf(System.currentTimeMillis());
            ReusableCredential reusableCredential = new ReusableCredential(unique_id, Integer.valueOf(preferenceStore.getString("account_id")),
                    name, tag, tagLabel, templateName, templateId, facilityMappings);


            FragmentActivity activity = getActivity();

            // Kept in a field because saveReceiver dismisses it when the save outcome arrives, and
            // this file dismisses it nowhere else.
            loadingDialog = new LoadingDialog(activity, getResources().getString(R.string.save_reusable_credentials));

            // The save runs on the worker pool, off the UI thread, so this method returns
            // immediately.
            TaskExecutor.getInstance().workerPool.execute(new AddReusableCredentialSyncTask(activity, reusableCredential));
        } else {

            new AlertMessageDialog(getActivity(), getActivity().getResources().getString(R.string.connection_error_internet), getActivity().getResources().getString(R.string.app_name));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no broadcast reaches the receiver after the
        // fragment is destroyed.
        broadcastManager.unregisterReceiver(saveReceiver);

    }

}
