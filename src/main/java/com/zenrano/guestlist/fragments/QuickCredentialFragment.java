/*
 * Lets a user create a new quick credential or edit an existing one, then sends it to the server
 * on a worker thread and waits for a local broadcast with the outcome. onCreateView picks the
 * mode: when the host intent carries a serialized "quickObject", that credential is loaded,
 * templates and departments are fetched for its facilities, and populateFields fills the form;
 * otherwise the form starts empty for the facility held in preferences. The tag is filled by a
 * camera QR scan, a Bluetooth scan activity or typing, and the notes by a full-screen editor, with
 * each result returning through onActivityResult. The save menu item runs validateInput and then
 * saveQuickCredential, which builds a QuickCredential from the widgets and fields these methods
 * share; the receiver registered for the current mode finishes the activity on success.
 */
package com.zenrano.guestlist.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ATIDActivity;
import com.zenrano.guestlist.activites.ActFullScreen;
import com.zenrano.guestlist.activites.ActQuickCred;
import com.zenrano.guestlist.interfaces.ItemChoiceCallback;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.items.MultiSelectSpinner;
import com.zenrano.guestlist.items.OptionDialog;
import com.zenrano.guestlist.items.SingleSelectSpinner;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplate;
import com.zenrano.guestlist.models.departments.Department;
import com.zenrano.guestlist.models.departments.Departments;
import com.zenrano.guestlist.models.quickCredentials.QuickCredential;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialDepartments;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialFacilities;
import com.zenrano.guestlist.services.sync.AddQuickCredentialSyncTask;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements the click, focus, touch, switch and item-choice callbacks itself, so each handler
 * switches on the view id to tell the widgets apart.
 */
public class QuickCredentialFragment extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, ItemChoiceCallback {

    // EditText objects for Quick credential screen
    private EditText quickCredNameInput, tagInput , tagNameInput ;
    private TextView notesView, autoDisableView, defaultTemplateView, departmentView ;
    private ImageView tagActionImage ;
    /**
     * Departments offered in the department dialog, in the dialog's order; populateFields maps a
     * loaded credential's department ids to positions in this list.
     */
    private ArrayList<Entity> departmentEntities;
    private SingleSelectSpinner templateSpinner;
    /**
     * Holds the same items in the same order as accessTemplates, so an index found in one list
     * selects the same template in the other.
     */
    private ArrayList<Entity> templateEntities;
    /**
     * Edit mode only: the credential's facility ids as strings, joined with commas for the
     * department query.
     */
    private ArrayList<String> facilityIdStrings ;
    private AccessTemplate accessTemplateModel = new AccessTemplate();
    private Departments departmentsModel = new Departments();
    /**
     * Backs the auto-disable field and the picker's starting day; populateFields replaces it with
     * the loaded date, and dateSetListener sets it to 23:59:00 of the picked day.
     */
    private Calendar autoDisableCalendar;
    /**
     * Read from preferences in setupListeners; updateAutoDisableText rewrites the known uppercase
     * forms into SimpleDateFormat patterns in this same field.
     */
    private String dateFormat;
    private ArrayList<AccessTemplate> accessTemplates;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private DatePicker datePicker;

    /**
     * Stored as tagInput's tag: tagAddValue while the field is empty makes the action button start
     * a scan, and tagRemoveValue while it has text makes the button clear it.
     */
    private final String tagAddValue = "TAG_ADD";
    private final String tagRemoveValue = "TAG_REMOVE";

    private SwitchCompat statusSwitch;

    ArrayList<Integer> facilityIds;

    /**
     * -1 means no template is chosen; it is passed to the template dialog as its initial
     * selection.
     */
    private int selectedTemplateIndex = -1;
    /**
     * 1 while the status switch is on; it becomes 0 only after the user confirms disabling.
     * saveQuickCredential sends this value.
     */
    private int credentialStatus = 1;
    /**
     * Written only by onItemSelected for the template field.
     */
    private int defaultTemplatePosition = 0;
    /**
     * Set by saveQuickCredential from the account id and the current time; only a new credential
     * uses it.
     */
    private String credentialId;
    private int facilityId;
    private int deviceId;

    private LoadingDialog progressDialog;
    private Entity selectedTemplateEntity;
    /**
     * The request codes have distinct values so onActivityResult can tell which activity returned;
     * the camera code goes with the permission request.
     */
    private final int cameraPermissionRequest = 199;
    private final int bluetoothScanRequest = 894;
    private final int bluetoothEnableRequest = 838;
    private final int notesRequest = 145;
    /**
     * Null in create mode and the loaded credential in edit mode; validateInput and the template
     * fallback in saveQuickCredential test it for null.
     */
    private QuickCredential quickCredential = null;
    /**
     * Display format for the loaded auto-disable date in edit mode, used whatever the configured
     * dateFormat is.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Multi-select dialog that keeps the current department selection, which validateInput and
     * saveQuickCredential read.
     */
    private MultiSelectSpinner departmentDialog;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Carries the save outcome back to this fragment; it is created in onCreateView before either
     * receiver is registered.
     */
    public LocalBroadcastManager localBroadcastManager;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu, and the save item would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View  view = inflater.inflate(R.layout.frag_quick_credential, container,false);
        // The host activity's intent decides the mode; the same test is repeated in loadTemplates,
        // setupDepartments and saveQuickCredential.
        if(getActivity().getIntent().hasExtra("quickObject")) {
            // quickCredential must be set before bindViews, because loadTemplates and
            // setupDepartments read its facilities during binding.
            quickCredential = (QuickCredential) getActivity().getIntent().getSerializableExtra("quickObject");
            credentialStatus = quickCredential.getStatus();
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            registerEditReceiver();
            bindViews(view);
            // Starts in step with the loaded credentialStatus. The view tags are then reset so
            // populateFields can record the loaded values in them.
            statusSwitch.setTag(credentialStatus);

            tagActionImage.setTag(null);
            notesView.setTag(null);
            autoDisableView.setTag(null);
            departmentView.setTag(null);
            defaultTemplateView.setTag(null);
            // Runs after bindViews, since it needs templateEntities, accessTemplates,
            // departmentEntities and departmentDialog built there, and after the tag reset so its
            // tags are the last ones written.
            populateFields();
        } else {
            // Create mode binds first and registers the create receiver; credentialStatus keeps
            // its initial 1, so the switch starts on.
            bindViews(view);
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            registerCreateReceiver();
        }
        return view;
    }

    /**
     * Bind View object with ID
     *
     * @param view : View Object of layout
     */
    private void bindViews(View view) {

        // Order matters here: the ids are parsed first because loadTemplates uses deviceId, and
        // facilityId in create mode, and setupListeners runs last. Both preferences must hold
        // numeric strings, otherwise Integer.valueOf throws before any view is bound.
        facilityId = Integer.valueOf(preferenceStore.getString("selected_facility_id"));
        deviceId = Integer.valueOf(preferenceStore.getString("selected_device_id"));

        autoDisableView = (TextView) view.findViewById(R.id.autoDisable);
        notesView = (TextView) view.findViewById(R.id.notes);
        quickCredNameInput = (EditText) view.findViewById(R.id.quick_cred_name);
        tagInput = (EditText) view.findViewById(R.id.editTextAddQuickCredAddTag);
        tagNameInput = (EditText) view.findViewById(R.id.tagName);
        defaultTemplateView = (TextView) view.findViewById(R.id.defaultAccessTemplate);
        departmentView = (TextView) view.findViewById(R.id.department);
        tagActionImage = (ImageView) view.findViewById(R.id.imageViewAddQuickCredAddTag);

        // layout params
        layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The cast above expects params produced by a FrameLayout container; the same params
        // object is set back on the view.
        view.setLayoutParams(layoutParams);

        statusSwitch = (SwitchCompat) view.findViewById(R.id.switchCompatStatus);
        // The switch starts checked when credentialStatus is 1, as it is for a new credential.
        // This happens before setupListeners attaches the listener, so it does not trigger
        // onCheckedChanged.
        statusSwitch.setChecked(credentialStatus == 1);
        // load access templates
        loadTemplates();
        // setup department
        setupDepartments();
        // listeners
        setupListeners();
    }

    /**
     * Populate values of quick credential if edit mode is on
     */
    private void populateFields() {

        // Each loaded value is copied into its widget and into that widget's tag, and an empty
        // value leaves an empty tag. The keyboard is kept hidden while the loaded form is shown,
        // and onPause sets it back to visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //Cred name
        if (!TextUtils.isEmpty(quickCredential.getCredentialName())) {
            quickCredNameInput.append(quickCredential.getCredentialName());
            quickCredNameInput.setTag(quickCredential.getCredentialName());
        } else {
            quickCredNameInput.setTag("");
        }

        /// Notes
        if (!TextUtils.isEmpty(quickCredential.getNotes())) {
            notesView.append(quickCredential.getNotes());
            notesView.setTag(quickCredential.getNotes());
        } else {
            notesView.setTag("");
        }

        // Template
        if (!TextUtils.isEmpty(quickCredential.getAccessTemplateName())) {
            defaultTemplateView.setText(quickCredential.getAccessTemplateName());
            defaultTemplateView.setTag(quickCredential.getAccessTemplateName());
        } else {
            defaultTemplateView.setTag("");
        }

        // Tag Name
        if (!TextUtils.isEmpty(quickCredential.getRFIDLable())) {
            tagNameInput.append(quickCredential.getRFIDLable());
            tagNameInput.setTag(quickCredential.getRFIDLable());
        } else {
            tagNameInput.setTag("");
        }

        // auto disable on
        if (AppUtils.isValidValue(quickCredential.getAutoDisableOn())) {
            try {
                autoDisableCalendar = Calendar.getInstance();
                // Stored dates use "yyyy-MM-dd HH:mm:ss". In edit mode they are shown as
                // MM/dd/yyyy whatever the configured format is, and the tag keeps the raw server
                // string. If parsing fails, the view stays empty and the tag still keeps the raw
                // server string.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(quickCredential.getAutoDisableOn());
                autoDisableView.append(dateFormatter.format(date));
                autoDisableCalendar.setTime(date);
                autoDisableView.setTag(quickCredential.getAutoDisableOn());

            } catch (ParseException e) {
                e.printStackTrace();
                autoDisableView.setTag(quickCredential.getAutoDisableOn());
            }
        } else {
            autoDisableView.append("");
            autoDisableView.setTag("");
        }

        // Tag
        if (!TextUtils.isEmpty(quickCredential.getRFID())) {
            // Appending fires tagInput's TextWatcher, which sets its tag to TAG_REMOVE and shows
            // the remove icon, so the action button clears instead of scanning.
            tagInput.append(quickCredential.getRFID());
            // The loaded RFID is kept on the action image's tag, because tagInput's own tag holds
            // the add or remove mode.
            tagActionImage.setTag(quickCredential.getRFID());
        } else {
            tagActionImage.setTag("");
        }

        // departments
        if ((quickCredential.getDepartments().size() > 0) && (departmentEntities.size() > 0)) {
            // Each department id of the credential is mapped to its position in departmentEntities
            // by comparing the id as a string with the entity key, and ids with no match are
            // skipped. Example: departments 7 and 9 with keys "3", "7", "9" give indices [1, 2].
            // When either list is empty the dialog is left with no selection.
            Iterator<QuickCredentialDepartments> iterator = quickCredential.getDepartments().iterator();
            ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
            while (iterator.hasNext()) {
                QuickCredentialDepartments departments = iterator.next();

                for (int k = 0; k < departmentEntities.size(); k++) {
                    Entity entity = departmentEntities.get(k);

                    if ((String.valueOf(departments.getDepartmentId())).equals(entity.getKey())) {
                        selectedIndexes.add(k);
                        break;
                    }

                }
            }

            // saveQuickCredential and validateInput read this dialog selection, so an edit with no
            // department change keeps the original departments.
            departmentDialog.selectIndices(selectedIndexes);
            departmentDialog.setTag(selectedIndexes);
            departmentView.setText(departmentDialog.getSelectedText());
            departmentView.setTag(departmentDialog.getSelectedText());
        }

        /* Find the selected template */
        for (int j = 0; j < templateEntities.size(); j++) {
            // The loop does not stop at a match, so with duplicate keys the last one wins. Index j
            // is also valid in accessTemplates because templateEntities was filled from it in the
            // same order. With no match, the choice made by loadTemplates stays.
            Entity entity = templateEntities.get(j);

            if (entity.getKey().equals(String.valueOf(quickCredential.getAccessTemplateId()))) {

                selectedTemplateIndex = j;
                selectedTemplateEntity = accessTemplates.get(selectedTemplateIndex);
            }
        }

    }

    /**
     * Sets the on click and touch listener for view object
     */
    private void setupListeners() {

        /* AutoDisable on */
        dateFormat = preferenceStore.getString("date_format");
        // A valid configured format also becomes the field's hint in uppercase, so "dd/mm/yyyy"
        // shows as "DD/MM/YYYY"; otherwise MM/dd/yyyy is used. Both branches set the tag to "",
        // the value saved when no date is picked.
        if (AppUtils.isValidText(dateFormat)) {
            autoDisableView.setHint(dateFormat.toUpperCase());
            autoDisableView.setTag("");
        } else {
            dateFormat = "MM/dd/yyyy";
            autoDisableView.setTag("");
        }

        // Starts at now, so the picker opens on today. dateSetListener reads this field when it
        // runs, so it also updates the Calendar that populateFields puts here later.
        autoDisableCalendar = Calendar.getInstance();

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                autoDisableCalendar.set(Calendar.YEAR, year);
                autoDisableCalendar.set(Calendar.MONTH, month);
                autoDisableCalendar.set(Calendar.DAY_OF_MONTH, day);
                // The time is fixed at 23:59:00.000, so the stored value is the end of the chosen
                // day. DatePicker months are zero-based like Calendar.MONTH, so month needs no
                // offset.
                autoDisableCalendar.set(Calendar.HOUR_OF_DAY, 23);
                autoDisableCalendar.set(Calendar.MINUTE, 59);
                autoDisableCalendar.set(Calendar.SECOND, 0);
                autoDisableCalendar.set(Calendar.MILLISECOND, 0);

                updateAutoDisableText();

            }
        };

        quickCredNameInput.setOnTouchListener(this);
        autoDisableView.setOnClickListener(this);
        notesView.setOnClickListener(this);
        defaultTemplateView.setOnClickListener(this);
        // Notes open the full-screen editor on click and also when they gain focus, so focus
        // navigation reaches the editor too.
        notesView.setOnFocusChangeListener(this);
        departmentView.setOnClickListener(this);
        statusSwitch.setOnCheckedChangeListener(this);
        tagActionImage.setOnClickListener(this);

        // Starts in add mode; the TextWatcher below keeps the tag and the icon in step with
        // whether the field holds text, and onScanButtonClicked reads the tag.
        tagInput.setTag(tagAddValue);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text means nothing to remove, so the button scans; any text, typed or
                // scanned, switches it to clearing.
                if (charSequence.length() <= 0) {
                    tagInput.setTag(tagAddValue);
                    tagActionImage.setImageResource(R.drawable.ic_scan_logo);

                } else if (charSequence.length() > 0) {
                    tagInput.setTag(tagRemoveValue);
                    tagActionImage.setImageResource(R.drawable.ic_remove_tag);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Turning the switch on applies at once. Turning it off only asks for confirmation, and
     * credentialStatus becomes 0 in onPositive. Cancelling or dismissing turns the switch back on,
     * which calls this method again with isChecked true and restores status 1.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        if (buttonView.getId() == R.id.switchCompatStatus) {

            if (isChecked) {

                statusSwitch.setTag(1);
                credentialStatus = 1;


            } else {


                // Until the user answers, the switch shows off while credentialStatus still holds
                // its previous value.
                new OptionDialog(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.disable_quick_cred_status), new OptionDialog.OptionListener() {
                    @Override
                    public boolean onPositive(DialogInterface dialogInterface, int i) {
                        statusSwitch.setTag(0);
                        credentialStatus = 0;
                        return false;
                    }

                    @Override
                    public boolean onNegative(DialogInterface dialogInterface, int i) {
                        statusSwitch.setTag(1);
                        statusSwitch.setChecked(true);
                        return false;
                    }

                    @Override
                    public boolean onDismissRequested(DialogInterface arg0) {
                        statusSwitch.setTag(1);
                        statusSwitch.setChecked(true);
                        return false;
                    }
                });

            }
        }

    }

    /**
     * Load templates data to array list, used it as a dataproviders
     */
    private void loadTemplates() {

        // In edit mode templates come from all of the credential's facilities joined with commas,
        // so ids 4 and 8 give "4,8"; in create mode only the selected facility is used. The
        // empty-string prefix makes the argument a String.
        templateEntities = new ArrayList<>();

        if (getActivity().getIntent().hasExtra("quickObject")) {
            facilityIds = new ArrayList<>();

            for (QuickCredentialFacilities quickCredentialFacilities : quickCredential.getFacilitities()) {
                facilityIds.add(quickCredentialFacilities.getFacilityId());
            }
            accessTemplates = accessTemplateModel.getAccessTemplate("" + TextUtils.join(",", facilityIds), deviceId);
        } else {
            accessTemplates = accessTemplateModel.getAccessTemplate("" + facilityId, deviceId);
        }
        // A single template is preselected, shown in the field and stored as
        // selectedTemplateEntity, so the dialog need not be opened; with none or several nothing
        // is chosen, and validateInput requires a choice for a new credential.
        if (accessTemplates.size() == 1) {
            defaultTemplateView.setText(accessTemplates.get(0).getTemplateName());
            selectedTemplateIndex = 0;
            templateEntities.addAll(accessTemplates);
            selectedTemplateEntity = accessTemplates.get(0);
        } else {
            templateEntities.addAll(accessTemplates);
        }
    }

    /**
     * Load departments data to array list
     */
    private void setupDepartments() {

        // Departments go into departmentsModel: for an edited credential from all of its
        // facilities as a comma-joined id list, otherwise through preferenceStore. The click
        // handler, validateInput and saveQuickCredential then read getDepartments.
        if (getActivity().getIntent().hasExtra("quickObject")) {

            ArrayList<QuickCredentialFacilities> quickCredentialFacilities = quickCredential.getFacilitities();
            facilityIdStrings = new ArrayList<>();
            for (QuickCredentialFacilities quickCredentialFacility : quickCredentialFacilities) {
                facilityIdStrings.add(String.valueOf(quickCredentialFacility.getFacilityId()));
            }
            departmentsModel.getDepartmentOnGuestFacilityFromDb(TextUtils.join(",", facilityIdStrings));

        } else {
            departmentsModel.getDepartmentOnFacilityFromDb(preferenceStore);

        }

        // Multi-select spinner params
        departmentDialog = new MultiSelectSpinner(getActivity(), new MultiSelectSpinner.SelectionCallback() {
            @Override
            public void onConfirm(String selectedText, ArrayList<String> selectedEntities, ArrayList<Integer> selectedIndicies, AlertDialog dialog) {
                // Confirming an empty selection keeps the dialog open with a toast, so it closes
                // by confirmation only with at least one department chosen.
                if (selectedIndicies.size() == 0) {
                    Toast.makeText(getActivity(), "Please select department.", Toast.LENGTH_SHORT).show();
                } else {
                    departmentView.setText(selectedText);
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel() {

            }
        });

        // bind entities with department dialog
        if (departmentsModel.getDepartments().size() > 0) {
            // The block below runs whether or not departments exist and calls setItems again, with
            // departmentEntities, the list that populateFields searches.
            ArrayList<Entity> resources = new ArrayList<>();
            resources.addAll(departmentsModel.getDepartments());
            departmentDialog.setTitle(getString(R.string.select_department_title));
            departmentDialog.setItems(resources);
        }

        // update departments
        {
            departmentEntities = new ArrayList<>();
            // bind entities with department dialog
            departmentEntities.addAll(departmentsModel.getDepartments());
            departmentDialog.setTitle(getString(R.string.select_department_title));
            departmentDialog.setItems(departmentEntities);
        }

    }

    /**
     * Check the camera permission and start qr code scanner
     */
    private void checkCameraPermission() {

        // When AppUtils.isMarshmallowOrLater holds and the camera permission is missing, the
        // permission is requested with cameraPermissionRequest, and the scan starts from
        // onRequestPermissionsResult once it is granted; in every other case the scanner starts
        // directly.
        if (AppUtils.isMarshmallowOrLater()) {
            if (!AppUtils.hasPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA)) {
                AppUtils.requestFragmentPermission(this, Manifest.permission.CAMERA, cameraPermissionRequest);
            } else {
                startQrScanner();
            }
        } else {
            startQrScanner();
        }

    }

    /**
     * Start Qr code scanner activity
     */
    private void startQrScanner() {

        // The keyboard is hidden before the scanner activity covers the screen.
        hideKeyboard();

        // Binding to this fragment sends the scan result to this fragment's onActivityResult under
        // IntentIntegrator.REQUEST_CODE. All barcode formats are accepted, camera 0 is used, and
        // there is no beep or saved barcode image.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt(getString(R.string.app_name));
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setOrientationLocked(true);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreateView registered only one receiver, depending on the mode, and both are passed to
        // unregisterReceiver here.
        localBroadcastManager.unregisterReceiver(createReceiver);
        localBroadcastManager.unregisterReceiver(editReceiver);

    }

    private void registerCreateReceiver() {
        // Both receivers listen for the same action; registering only one per screen decides which
        // success message applies.
        localBroadcastManager.registerReceiver(createReceiver, new IntentFilter("COM.ISS247.SAVE_QUICK_CRED"));
    }

    private void registerEditReceiver() {
        localBroadcastManager.registerReceiver(editReceiver, new IntentFilter("COM.ISS247.SAVE_QUICK_CRED"));
    }

    private void hideKeyboard() {

        try {

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The catch also covers the case where no view has focus and getCurrentFocus returns
            // null.
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_quick_credential, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.save:
                // Saving starts only when every check in validateInput passes; super is called for
                // every item either way.
                if (validateInput()) {
                    saveQuickCredential();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read the action performed on on click by switch statement
     *
     * @param view : View that was clicked
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.department:
                // The department dialog opens only when departments were loaded; otherwise a
                // message says none are available.
                if (departmentsModel.getDepartments().size() > 0) {
                    departmentDialog.performClick();
                } else {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.no_department_available));
                }
                break;

            case R.id.notes:

                /* show protocol full screen activity */
                Intent ibound = new Intent(getActivity(), ActFullScreen.class);
                // Type "1" with the current notes text; the edited text comes back under
                // "protocolText" with notesRequest.
                ibound.putExtra("fullscreenType", "1");
                ibound.putExtra("protocolText", notesView.getText().toString());
                startActivityForResult(ibound, notesRequest);
                break;

            case R.id.defaultAccessTemplate:

                showTemplateDialog();
                break;

            case R.id.autoDisable:

                showAutoDisableDatePicker();
                break;

            case R.id.imageViewAddQuickCredAddTag:

                onScanButtonClicked();
                break;

        }
    }

    /**
     * Scan a tag, or clear the entered tag
     */
    private void onScanButtonClicked() {

        // The tag on tagInput decides the action: in add mode the scanner type preference picks
        // the camera (0) or Bluetooth (1), and any other value does nothing; in remove mode the
        // field is cleared, which turns the TextWatcher back to add mode.
        if (tagInput.getTag().toString().equals(tagAddValue)) {
            if (preferenceStore.getInt("selected_scanner_type") == 0) {
                checkCameraPermission();
            } else if (preferenceStore.getInt("selected_scanner_type") == 1) {
                // If Bluetooth is off, the system enable request is shown, and the scan continues
                // from onActivityResult if Bluetooth comes back enabled.
                if (bluetoothAdapter.isEnabled()) {
                    startBluetoothScan();
                } else {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), bluetoothEnableRequest);
                }
            }
        } else if (tagInput.getTag().toString().equals(tagRemoveValue)) {

            tagInput.getText().clear();

        }
    }

    private void startBluetoothScan() {

        // Both flags are false for a scan started from this form; the scanned value comes back as
        // "BLUETOOTH_SCAN_RESULT" under bluetoothScanRequest.
        Intent intent = new Intent(getActivity(), ATIDActivity.class);
        intent.putExtra("IS_FROM_DASHBOARD", false);
        intent.putExtra("IS_LISTING_SCAN", false);
        startActivityForResult(intent, bluetoothScanRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A QR result replaces the field: focus, clear, then append, so an earlier tag never joins
        // the new one. A cancelled scan has null contents and leaves the field as it was.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null && result.getContents() != null) {
                tagInput.requestFocus();
                tagInput.getText().clear();
                tagInput.append(result.getContents());
            }

        } else {
            switch (requestCode) {
                case bluetoothEnableRequest:
                    // The scan starts only if Bluetooth is now enabled; a refusal leaves the form
                    // as it was.
                    if (bluetoothAdapter.isEnabled()) {
                        startBluetoothScan();
                    }
                    break;

                case bluetoothScanRequest:

                    if (resultCode == Activity.RESULT_OK) {
                        // Appended without clearing, because the scan is offered only in add mode,
                        // when the field is empty, so the result becomes the whole tag.
                        tagInput.append(intent.getStringExtra("BLUETOOTH_SCAN_RESULT"));
                    } else if (resultCode == Activity.RESULT_CANCELED
                            && intent != null && intent.hasExtra("ERROR_MESSAGE")) {
                        // A cancelled scan shows an error only when the scan activity supplied
                        // one.
                        AppUtils.showMessage(getActivity(), getString(R.string.app_name), intent.getStringExtra("ERROR_MESSAGE"));
                    }

                    break;
                case notesRequest:
                    if (resultCode == Activity.RESULT_OK) {

                        /* Get result text value from full screen protocol activity */
                        String textNotes = intent.getStringExtra("protocolText");
                        notesView.setText(textNotes);
                        // Moving focus to the tag field takes it off the notes view, so focusing
                        // the notes again fires onFocusChange and reopens the editor.
                        tagInput.requestFocus();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Update the auto disable date
     */
    private void updateAutoDisableText() {

        // convert the configured date format into a SimpleDateFormat pattern
        if (dateFormat.equals("YYYY/MM/DD")) {
            // The configured formats use uppercase letters, but in SimpleDateFormat "DD" means day
            // of year and "YYYY" week year, so the three known forms are rewritten as lowercase
            // patterns. The field itself is rewritten, so later calls reuse the converted pattern,
            // and any other format is used as given.
            dateFormat = "yyyy/MM/dd";
        }
        if (dateFormat.equals("MM/DD/YYYY")) {
            dateFormat = "MM/dd/yyyy";
        }
        if (dateFormat.equals("DD/MM/YYYY")) {
            dateFormat = "dd/MM/yyyy";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        // The field shows the configured format while the tag keeps yyyy-MM-dd HH:mm:ss, the value
        // saveQuickCredential sends; with "DD/MM/YYYY" the picked day shows as dd/MM/yyyy and is
        // tagged with 23:59:00 of that day.
        autoDisableView.setText(simpleDateFormat.format(autoDisableCalendar.getTime()));
        autoDisableView.setTag(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(autoDisableCalendar.getTime()));

    }

    @Override
    public void onFocusChange(View view, boolean hasfocus) {

        // Only gaining focus opens the editor; losing focus does nothing.
        if (hasfocus) {

            switch (view.getId()) {

                case R.id.notes:

                    /* Show protocol full screen activity */
                    Intent ibound = new Intent(getActivity(), ActFullScreen.class);
                    ibound.putExtra("fullscreenType", "1");
                    ibound.putExtra("protocolText", notesView.getText().toString());
                    startActivityForResult(ibound, notesRequest);

                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked, and the camera is the only permission requested here.
        // On a denial a message appears only when no rationale should be shown, which includes the
        // case where the user chose not to be asked again; a grant starts the scanner.
        if ((grantResults.length == 0) || (grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED)) {

            if (AppUtils.isMarshmallowOrLater()) {
                boolean shouldShowCameraPermission = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                if (!shouldShowCameraPermission) {
                    AppUtils.showMessage(getActivity(), getString(R.string.app_name), getString(R.string.label_permission_camera_status));
                }
            }
        } else {
            startQrScanner();
        }
    }

    @Override
    public void onItemSelected(String selectedText, TextView editText, final int itemIndex) {
        // Puts the chosen text on whichever view the callback names, and for the template field
        // also records the chosen position.
        editText.setText(selectedText);
        switch (editText.getId()) {

            case R.id.defaultAccessTemplate:
                defaultTemplatePosition = itemIndex;
                break;
            default:
                break;
        }
    }

    private void showTemplateDialog() {

        try {
            final String selectTitle = getActivity().getResources().getString(R.string.lbl_select_template);

            // A new SingleSelectSpinner is built on each opening, starting from
            // selectedTemplateIndex, where -1 leaves nothing marked. Any exception while building
            // or showing it is printed and dropped.
            if (templateEntities.size() >= 1) {
                templateSpinner = new SingleSelectSpinner(getActivity(), selectedTemplateIndex, new SingleSelectSpinner.SelectionButtonListener() {

                    @Override
                    public void onConfirm(Entity selectedEntity, AlertDialog selectionAlert) {
                        if (selectedEntity != null) {
                            // An entity whose value equals the dialog title counts as no choice:
                            // the title is shown and the index updated, but selectedTemplateEntity
                            // keeps its earlier value.
                            if (selectTitle.equals(selectedEntity.getValue())) {
                                defaultTemplateView.setText(selectTitle);
                                selectedTemplateIndex = templateEntities.indexOf(selectedEntity);
                            } else {

                                selectedTemplateEntity = selectedEntity;
                                selectedTemplateIndex = templateEntities.indexOf(selectedEntity);
                                defaultTemplateView.setText(selectedEntity.getValue());
                            }

                            selectionAlert.dismiss();
                        } else {
                            // Confirming with nothing selected leaves the dialog open with an
                            // error toast.
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_select_template), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                templateSpinner.setItems(templateEntities);
                templateSpinner.setTitle(selectTitle);
                templateSpinner.performClick();

            } else {
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.no_template_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Save the quick credential on the server
     */
    private void saveQuickCredential() {

        // One try covers the whole method, so a failure while building the credential, such as a
        // non-numeric account or facility id or an unparsable template key, dismisses the loading
        // dialog and shows the exception text instead of saving.
        try {

            if (AppUtils.isNetworkAvailable(getActivity())) {
                progressDialog = new LoadingDialog(getActivity(),
                        getResources().getString(R.string.save__quick_credentials));

                Date dateToday = new Date();
                final String quickCredName = quickCredNameInput.getText().toString();
                final int quickCredStatus = credentialStatus;
                Logger.logDebug("cred status ", "" + quickCredStatus);
                SimpleDateFormat createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // Creation time, in the same pattern as the auto-disable tag; it fills the last
                // constructor argument in both modes and also issuedOn for a new credential.
                String quickCredCreatedDate = createdDate.format(dateToday);
                final String quickCredNotes = notesView.getText().toString();
                final String rfid = tagInput.getText().toString();
                String quickCredlabel = tagNameInput.getText().toString();
                int accessTemplateId = 0;
                String accessTemplateName = "";

                ArrayList<QuickCredentialDepartments> quickCredentialDepartmentsArrayList = new ArrayList<>();
                // Selected departments are copied into QuickCredentialDepartments by id and name.
                // The double cast is unchecked and relies on the dialog's selected entities being
                // the Department objects loaded in setupDepartments.
                if (departmentsModel.getDepartments().size() > 0) {
                    ArrayList<Department> arrayListDepartment = (ArrayList<Department>) (ArrayList) departmentDialog.getmSelectedEntitiesList();

                    for (Department quickCredentialDepartments : arrayListDepartment) {
                        QuickCredentialDepartments quickCredentialDepartment = new QuickCredentialDepartments();
                        quickCredentialDepartment.setDepartmentId(quickCredentialDepartments.getDepartmentId());
                        quickCredentialDepartment.setDepartmentName(quickCredentialDepartments.getDepartmentName());
                        quickCredentialDepartmentsArrayList.add(quickCredentialDepartment);
                    }
                }

                // A template chosen in this form wins when its value is valid; otherwise an edited
                // credential keeps its loaded template, and a new one is sent with id 0 and an
                // empty name. The entity key must parse as an int.
                if (selectedTemplateEntity != null && AppUtils.isValidText(selectedTemplateEntity.getValue())) {
                    accessTemplateName = selectedTemplateEntity.getValue();
                    accessTemplateId = Integer.parseInt(selectedTemplateEntity.getKey());
                } else if (quickCredential != null) {
                    accessTemplateName = quickCredential.getAccessTemplateName();
                    accessTemplateId = quickCredential.getAccessTemplateId();
                }

                // A blank label is sent as an empty string.
                if (!AppUtils.isValidText(quickCredlabel)) {
                    quickCredlabel = "";
                }

                // loadIssuedBy must run first, because it writes the "issued_by" preference read
                // on the next line.
                loadIssuedBy();
                String issuedByName = preferenceStore.getString("issued_by");
                final ArrayList<QuickCredential> quickCredentialArrayList = new ArrayList<>();

                ArrayList<QuickCredentialFacilities> quickCredentialFacilities = new ArrayList<>();
                // Facilities always hold just the facility selected in preferences, in edit mode
                // too, whatever facilities the loaded credential had.
                int quickCredentialFacility = Integer.valueOf(preferenceStore.getString("selected_facility_id"));
                String quickCredentialFacilityName = preferenceStore.getString("selected_facility_name");
                quickCredentialFacilities.add(new QuickCredentialFacilities(quickCredentialFacility, quickCredentialFacilityName));

                // The id is the account id followed by the current time in milliseconds, so
                // account "12" at 1234567890 ms gives "121234567890".
                credentialId = preferenceStore.getString("account_id") + String.valueOf(System.currentTimeMillis());

                if (AppUtils.isNetworkAvailable(getActivity())) {

                    if (getActivity().getIntent().hasExtra("quickObject")) {
                        // An edit keeps the credential's id, issuedOn and issuedBy and takes
                        // everything else from the form; the auto-disable tag supplies either ""
                        // or a yyyy-MM-dd HH:mm:ss string.
                        final QuickCredential quickCred = new QuickCredential(String.valueOf(quickCredential.getCredentialId()), Integer.valueOf(preferenceStore.getString("account_id")), quickCredName, accessTemplateId, accessTemplateName, rfid, quickCredlabel,
                                quickCredStatus, autoDisableView.getTag().toString(), quickCredential.getIssuedOn(), quickCredential.getIssuedBy(), quickCredNotes, quickCredentialFacilities, quickCredentialDepartmentsArrayList, quickCredCreatedDate);
                        quickCredentialArrayList.add(quickCred);

                        // The update runs on a worker thread, and getActivity is called on that
                        // thread when the task starts; the screen closes only when editReceiver
                        // gets a success broadcast.
                        TaskExecutor.getInstance().workerPool.execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        new com.zenrano.guestlist.services.sync.QuickCredentialUpdater
                                                (getActivity(), quickCred).run();
                                    }
                                }
                        );

                    } else {
                        // A new credential uses the generated id, the current time as issuedOn,
                        // and the text built by loadIssuedBy as issuedBy.
                        final QuickCredential quickCred = new QuickCredential(credentialId, Integer.valueOf(preferenceStore.getString("account_id")), quickCredName, accessTemplateId, accessTemplateName, rfid, quickCredlabel,
                                quickCredStatus, autoDisableView.getTag().toString(), quickCredCreatedDate, issuedByName, quickCredNotes, quickCredentialFacilities, quickCredentialDepartmentsArrayList, quickCredCreatedDate);
                        quickCredentialArrayList.add(quickCred);

                        // createReceiver, registered for the save action, is what closes this
                        // screen after the task.
                        TaskExecutor.getInstance().workerPool.execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        new AddQuickCredentialSyncTask
                                                (getActivity(), quickCred).run();
                                    }
                                }
                        );
                    }

                } else {


                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.connection_error_internet));
                }

            } else {

                AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.connection_error_internet));
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), e.toString());
        }
    }


    /**
     * Add name of facility contact in preference used for the issued by
     */
    private void loadIssuedBy() {

        // Builds the issued-by text from the local database: each device row adds "user (device)
        // ", or "device " when no user is assigned, and each contact row adds "first last ".
        // Example: user Desk on device Tablet with contact Guest Admin gives "Desk (Tablet) Guest
        // Admin ". A zero id skips that query.
        StringBuilder issuedBy = new StringBuilder();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The reads run inside a transaction that is marked successful only after both queries
            // finish; the finally block always ends it and releases the DatabaseManager handle.
            db.beginTransaction();
            int iFacilitydeviceId = Integer.valueOf(preferenceStore.getString("selected_device_id"));
            int iFacilityintusrId = Integer.valueOf(preferenceStore.getString("user_id"));

            if (iFacilitydeviceId != 0) {
                // The ids come from Integer.valueOf, so only numbers are joined into the SQL text.
                Cursor cursor = db.rawQuery("SELECT assign_user_name,device_name FROM devices where device_id = " + iFacilitydeviceId + " AND deleted = " + 0 + " ", null);
                // append the assigned user and device name of each row
                if (cursor.moveToFirst()) {
                    do {
                        if ((cursor.getString(0) != null) && AppUtils.isValidText(cursor.getString(0))) {
                            issuedBy.append(cursor.getString(0) + " (");
                            issuedBy.append(cursor.getString(1) + ") ");

                        } else {
                            issuedBy.append(cursor.getString(1) + " ");
                        }

                    } while (cursor.moveToNext());

                }
                cursor.close();

            }

            if (iFacilityintusrId != 0) {

                Cursor cursor = db.rawQuery("SELECT first_name,last_name FROM contacts where user_id = " + iFacilityintusrId + " AND deleted = " + 0 + " ", null);
                // append the contact's first and last name of each row
                if (cursor.moveToFirst()) {
                    do {
                        issuedBy.append(cursor.getString(0) + " ");
                        issuedBy.append(cursor.getString(1) + " ");

                    } while (cursor.moveToNext());

                }
                cursor.close();

            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            // On any failure the text built so far is still stored below.
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();

        }

        // Stored even when empty; saveQuickCredential reads it straight back.
        preferenceStore.putString("issued_by", issuedBy.toString());
    }

    /**
     * Display a datetime picker
     */
    private void showAutoDisableDatePicker() {

        // The picker opens on the day held by autoDisableCalendar: today for a new credential, the
        // loaded date in edit mode.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, autoDisableCalendar.get(Calendar.YEAR), autoDisableCalendar.get(Calendar.MONTH), autoDisableCalendar.get(Calendar.DAY_OF_MONTH));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Days before today are disabled; the minimum is one second before now.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        } else {

            try {
                // Before API 11 DatePicker has no setMinDate, so the dialog's private mDatePicker
                // is read by reflection and given a change listener that snaps back to
                // autoDisableCalendar's day when an earlier day is chosen. If the field is missing
                // or inaccessible, the exception is printed and no dialog is shown.
                Field myDatePicker = datePickerDialog.getClass().getDeclaredField("mDatePicker");
                myDatePicker.setAccessible(true);

                datePicker = (DatePicker) myDatePicker.get(datePickerDialog);
                datePicker.init(autoDisableCalendar.get(Calendar.YEAR), autoDisableCalendar.get(Calendar.MONTH), autoDisableCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar calendar = Calendar.getInstance();
                        // set keeps the current time of day, so the comparison is between that
                        // time on the picked day and autoDisableCalendar.
                        calendar.set(year, monthOfYear, dayOfMonth);

                        if (autoDisableCalendar.after(calendar)) {

                            view.init(autoDisableCalendar.get(Calendar.YEAR), autoDisableCalendar.get(Calendar.MONTH), autoDisableCalendar.get(Calendar.DAY_OF_MONTH), this);
                        }

                    }
                });

                datePickerDialog.show();

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks the validation of name, department, template and tag
     *
     * @return : boolean value of success and failure
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each with its own message: name not
        // blank, departments loaded and at least one selected, a template chosen only for a new
        // credential, tag not blank, and tag without spaces. Example: tag "AB 12" fails the last
        // check, and "   " fails the blank check. With no departments loaded, the form cannot be
        // saved.
        boolean isSuccess = false;
        if (quickCredNameInput.getText().toString().trim().length() <= 0) {
            AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.lbl_name_hint));
            quickCredNameInput.requestFocus();
        } else if (departmentsModel.getDepartments().size() > 0) {
            if (departmentDialog.getSelectedIndicies().size() == 0) {
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.lbl_department_hint));
                departmentDialog.requestFocus();
                departmentDialog.setFocusable(true);
            } else if (selectedTemplateEntity == null && quickCredential == null) {
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.lbl_template_hint));
            } else if (tagInput.getText().toString().trim().length() <= 0) {
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.lbl_tag_hint));
                tagInput.requestFocus();
            } else if(tagInput.getText().toString().contains(" ")){
                AppUtils.showMessage(getActivity(), getString(R.string.app_name), getString(R.string.tag_spaces_validation));
                tagInput.requestFocus();
            }else {
                isSuccess = true;
            }
        } else {
            AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), getString(R.string.lbl_department_hint));
        }
        return isSuccess;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with populateFields, which hides the keyboard: leaving the screen sets the
        // window's soft input state back to visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.quick_cred_name:

                quickCredNameInput.setCursorVisible(true);


                break;
        }
        // Returning false lets the EditText handle the touch as usual after the cursor is made
        // visible.
        return false;
    }

    private BroadcastReceiver createReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Only broadcasts with quick_cred_status 0 are handled, and a missing extra reads as
            // -1 and is ignored. Sync status "0" means failure and toasts the error text; any
            // other value toasts success and finishes the host, which must be an ActQuickCred.
            switch (intent.getIntExtra("quick_cred_status", -1)) {
                case 0:

                    Logger.logDebug("frag quick cred", "local broadcast received ");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    String status = intent.getStringExtra("quick_cred_sync_status");

                    if (status.equals("0")) {
                        String error = intent.getStringExtra("quick_cred_error_status");
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.lbl_cred_added), Toast.LENGTH_SHORT).show();
                        ActQuickCred actQuickCred = (ActQuickCred) getActivity();
                        actQuickCred.finish();
                    }
                    break;
            }
        }


    };

    private BroadcastReceiver editReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Handled the same way as createReceiver, with the update message on success.
            switch (intent.getIntExtra("quick_cred_status", -1)) {
                case 0:

                    Logger.logDebug("response", "local broadcast received for edit quick cred");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    String status = intent.getStringExtra("quick_cred_sync_status");

                    if (status.equals("0")) {
                        String error = intent.getStringExtra("quick_cred_error_status");
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.lbl_cred_updated), Toast.LENGTH_SHORT).show();
                        ActQuickCred actQuickCred = (ActQuickCred) getActivity();
                        actQuickCred.finish();
                    }
                    break;
            }
        }


    };

}
