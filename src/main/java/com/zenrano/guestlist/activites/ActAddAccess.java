/*
 * Edits one access rule (an AccessDetails record) and returns it to the screen that opened it.
 * onCreate runs readIntent, bindViews, setupToolbar and populateFields in that order. Together
 * they read the incoming record, facility mode and departments, query the local database for event
 * types and access levels, build the selection dialogs, and pre-select what the record already
 * holds. The pattern criteria, repeat range, access times and protocol text are edited in separate
 * activities. Each returns a changed record through onActivityResult, which replaces the shared
 * accessDetails and refreshes its summary line. The Save menu item runs validateInput and, only if
 * it passes, saveAccessDetails, which copies widget state into the record and finishes with
 * RESULT_OK.
 */
package com.zenrano.guestlist.activites;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.adapter.AccessDurationAdapter;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.items.ConfirmDialog;
import com.zenrano.guestlist.items.MultiSelectSpinner;
import com.zenrano.guestlist.items.SingleSelectSpinner;
import com.zenrano.guestlist.models.accesslevels.AccessLevel;
import com.zenrano.guestlist.models.accesslevels.AccessLevels;
import com.zenrano.guestlist.models.credentials.AccessDetailAccessLevels;
import com.zenrano.guestlist.models.deviceselection.Device;
import com.zenrano.guestlist.models.eventtypes.EventType;
import com.zenrano.guestlist.models.eventtypes.EventTypes;
import com.zenrano.guestlist.models.guests.AccessDetailAccessTime;
import com.zenrano.guestlist.models.guests.AccessDetailEventMarker;
import com.zenrano.guestlist.models.guests.AccessDetailEventType;
import com.zenrano.guestlist.models.guests.AccessDetailSpecificDays;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.GuestFacilities;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Serves as its own click and focus listener, so every view wired in bindViews reports to onClick,
 * and the protocol field also reports to onFocusChange.
 */
public class ActAddAccess extends ActBase implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Event types loaded by setupToolbar. Positions in this list are what eventTypeDialog,
     * populateFields and selectedEventTypeIds refer to.
     */
    private ArrayList<Entity> eventTypeList;
    /**
     * Departments taken from the "DEPARTMENTS" extra. Their keys form the department IN list that
     * limits which access levels are loaded.
     */
    private ArrayList<Entity> departments;
    /**
     * Access levels loaded by setupToolbar, stored as Entity so the dialog can show them.
     * populateFields and saveAccessDetails cast the entries back to AccessLevel.
     */
    private ArrayList<Entity> accessLevelList;
    /**
     * Zero-based spinner position, always one less than the pattern code: code "3" (weekly) is
     * position 2.
     */
    private int selectedPatternIndex = 0;
    private EditText protocolInput;
    private EditText escortsInput;
    private SingleSelectSpinner patternSpinner;
    private SwitchCompat escortRequiredSwitch;
    private LinearLayout eventTypeLayout;
    private LinearLayout accessLevelsLayout;
    private LinearLayout accessMethodLayout;
    private TextView eventTypeText;
    private TextView accessLevelText;
    private CheckBox guestCheckBox;
    private CheckBox credentialCheckBox;
    private TextView guestCheckText;
    private TextView credentialCheckText;
    /**
     * Display names for the five patterns, read from resources in setupToolbar. Only positions 0
     * to 4 are used.
     */
    private String[] accessPatternValues;

    /**
     * The record being edited. It is replaced as a whole when a sub-activity returns or when a
     * different pattern is chosen, so other objects should not keep a reference to an older
     * instance.
     */
    private AccessDetails accessDetails;
    private Intent intent;
    private MultiSelectSpinner eventTypeDialog;
    private MultiSelectSpinner accessLevelDialog;
    private RelativeLayout patternCriteriaLayout;
    private RelativeLayout repeatRangeLayout;
    private RelativeLayout accessTimesLayout;
    private TextView patternCriteriaText;
    private TextView repeatRangeText;
    private TextView accessTimesText;
    /**
     * Request codes checked in onActivityResult. The literals 1, 2 and 3 passed to
     * startActivityForResult in onClick and onFocusChange equal requestProtocol, requestPattern
     * and requestRepeatRange.
     */
    private final int requestProtocol = 1;
    private final int requestPattern = 2;
    private final int requestRepeatRange = 3;
    private final int requestAccessTimes = 4;
    /**
     * Display format for dates. Stored dates are parsed as yyyy-MM-dd and then formatted with
     * this. onCreate replaces the MM/dd/yyyy default when the "date_format" setting is not blank.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Access method flags held as "1" or "0". saveAccessDetails copies them into the record unless
     * the module is "GuestList".
     */
    private String guestFlag = "0";
    private String credentialFlag = "0";
    /**
     * Holds positions in eventTypeList, not database ids. The event type dialog compares a new
     * selection against it to decide whether the user must confirm.
     */
    private ArrayList<Integer> selectedEventTypeIds = new ArrayList<>();
    /**
     * Set to 0 when the "LASTPAGE" extra is "ADD", otherwise 1. In mode 0 the queries filter on
     * the single selected facility. In mode 1 they filter on facilityIdList.
     */
    private int lastPageMode = 0;
    private ArrayList<GuestFacilities> guestFacilities;
    /**
     * Comma-joined facility ids from "GUESTFACILITIES", for example "3,7". It is placed directly
     * inside the IN lists of the mode 1 queries and is empty in mode 0.
     */
    private String facilityIdList = "";

    /**
     * The call order matters. readIntent must come first because setupToolbar reads departments,
     * lastPageMode and facilityIdList. bindViews must come before setupToolbar and populateFields
     * because both use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the display date format only when the setting holds a non-blank pattern.
        // Otherwise the MM/dd/yyyy default stays.
        if (!appSettings.getString("date_format").trim().equals("")) {
            dateFormat = new SimpleDateFormat(appSettings.getString("date_format").trim(), Locale.US);
        }
        readIntent();
        bindViews();
        setupToolbar();
        populateFields();
    }

    /**
     * Inflates the screen layout into contentFrame, which comes from ActBase, so that the
     * findViewById lookups below can find its children. It then routes every clickable view to
     * this activity.
     */
    private void bindViews() {
        View inflatedView = View.inflate(this, R.layout.act_add_access_level, null);
        contentFrame.addView(inflatedView);
        protocolInput = (EditText) findViewById(R.id.protocolToHandle);
        patternCriteriaLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPatternCriteria);
        repeatRangeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRepeatRange);
        accessTimesLayout = (RelativeLayout) findViewById(R.id.relativeLayoutAccessTimes);
        eventTypeLayout = (LinearLayout) findViewById(R.id.linearLayoutEventType);
        accessLevelsLayout = (LinearLayout) findViewById(R.id.linearLayoutAccessLevels);
        accessMethodLayout = (LinearLayout) findViewById(R.id.accessMethodLayout);
        // The "GuestList" module has only one access method, so the chooser is hidden.
        // saveAccessDetails then forces guest "1" and credential "0".
        if (appSettings.getString("account_module").equals("GuestList"))
            accessMethodLayout.setVisibility(View.GONE);
        patternCriteriaText = (TextView) findViewById(R.id.textViewPatternCriteria);
        repeatRangeText = (TextView) findViewById(R.id.textViewRepeatRange);
        accessTimesText = (TextView) findViewById(R.id.textViewAccessTimes);
        escortsInput = (EditText) findViewById(R.id.numberOfEscorts);
        eventTypeText = (TextView) findViewById(R.id.txtEventType);
        accessLevelText = (TextView) findViewById(R.id.txtAccessLevel);
        escortRequiredSwitch = (SwitchCompat) findViewById(R.id.switchCompatEscortRequired);
        guestCheckBox = (CheckBox) findViewById(R.id.chkGuest);
        credentialCheckBox = (CheckBox) findViewById(R.id.chkCredential);
        guestCheckText = (TextView) findViewById(R.id.chkGuestText);
        credentialCheckText = (TextView) findViewById(R.id.chkCredentialText);
        // The protocol field opens the full-screen editor both on a click and on gaining focus, so
        // focus reaching the field (for example from the keyboard) opens it too.
        protocolInput.setOnClickListener(this);
        protocolInput.setOnFocusChangeListener(this);
        accessLevelText.setOnClickListener(this);
        eventTypeText.setOnClickListener(this);
        patternCriteriaLayout.setOnClickListener(this);
        repeatRangeLayout.setOnClickListener(this);
        accessTimesLayout.setOnClickListener(this);
        eventTypeLayout.setOnClickListener(this);
        accessLevelsLayout.setOnClickListener(this);
        guestCheckBox.setOnClickListener(this);
        credentialCheckBox.setOnClickListener(this);
        guestCheckText.setOnClickListener(this);
        credentialCheckText.setOnClickListener(this);
    }

    /**
     * Loads the event types and access levels for the current facility mode, builds both
     * multi-select dialogs, and fills the pattern spinner. It must run before populateFields,
     * which selects entries in these dialogs.
     */
    public void setupToolbar() {
        EventTypes eventTypes = new EventTypes();
        StringBuilder queryBuilder = new StringBuilder();
        // Mode 0 matches the one selected facility, whose id is quoted as a string. Mode 1 matches
        // any guest facility and groups by event type id, so a type linked to several of those
        // facilities appears once.
        if (lastPageMode == 0) {
            queryBuilder.append("SELECT * FROM event_types AS ET");
            queryBuilder.append(" LEFT JOIN event_type_facilities AS ETF ON ET.event_type_id=ETF.event_id");
            queryBuilder.append(" WHERE ET.deleted=0 AND ETF.facility_id='" + appSettings.getString("selected_facility_id") + "' ORDER BY ET.event_type");
        } else {
            queryBuilder.append("SELECT * FROM event_types AS ET");
            queryBuilder.append(" LEFT JOIN event_type_facilities AS ETF ON ET.event_type_id=ETF.event_id");
            queryBuilder.append(" WHERE ET.deleted=0 AND ETF.facility_id IN (" + facilityIdList + " )  GROUP BY ET.event_type_id ORDER BY ET.event_type COLLATE NOCASE");
        }
        eventTypeList = new ArrayList<Entity>();
        eventTypeList.addAll(eventTypes.getEventTypesFromDatabase(queryBuilder.toString()));

        // Each department key is followed by a comma. Keys 4 and 9 give "4,9," before the
        // placeholder is appended.
        StringBuilder where = new StringBuilder();
        for (Entity department : departments) {
            where.append(department.getKey() + ",");
        }
        // placeholder value keeps the IN list valid after the trailing comma
        where.append("'#ISS247#'");
        // Both joins can repeat an access level once per matching facility and department row.
        // GROUP BY on access_level_id reduces each level to one row, sorted by name without regard
        // to case.
        if (lastPageMode == 0) {
            queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT * FROM access_levels AS AL");
            queryBuilder.append(" LEFT JOIN access_levels_facilities AS ALF ON AL.access_level_id=ALF.access_level_id");
            queryBuilder.append(" LEFT JOIN access_levels_departments AS ALD ON AL.access_level_id=ALD.access_level_id");
            queryBuilder.append(" WHERE AL.deleted=0 AND ALF.facility_id=" + appSettings.getString("selected_facility_id"));
            queryBuilder.append(" AND ALD.department_id IN(" + where.toString() + ")");
            queryBuilder.append(" GROUP BY AL.access_level_id ORDER BY AL.access_level_name COLLATE NOCASE");
        } else {
            queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT * FROM access_levels AS AL");
            queryBuilder.append(" LEFT JOIN access_levels_facilities AS ALF ON AL.access_level_id=ALF.access_level_id");
            queryBuilder.append(" LEFT JOIN access_levels_departments AS ALD ON AL.access_level_id=ALD.access_level_id");
            queryBuilder.append(" WHERE AL.deleted=0 AND ALF.facility_id IN (" + facilityIdList + " ) ");
            queryBuilder.append(" AND ALD.department_id IN(" + where.toString() + ")");
            queryBuilder.append(" GROUP BY AL.access_level_id ORDER BY AL.access_level_name COLLATE NOCASE");

        }
        AccessLevels accessLevelDatabase = new AccessLevels();
        accessLevelDatabase.getAccessLevelsFromDb(queryBuilder.toString());
        ArrayList<AccessLevel> levelArrayList = accessLevelDatabase.getAccessLevelsFromDb(queryBuilder.toString());
        // The AccessLevel results are copied into an Entity list so the generic MultiSelectSpinner
        // can display them.
        accessLevelList = new ArrayList<Entity>();
        accessLevelList.addAll(levelArrayList);

        // Requires at least one event type; with none selected the dialog stays open and a message
        // is shown. When access times are event markers (timeOfAccess "3"), dropping any earlier
        // selected type asks for confirmation first, because the stored markers depend on the
        // chosen types.
        eventTypeDialog = new MultiSelectSpinner(this, new MultiSelectSpinner.SelectionCallback() {
            @Override
            public void onConfirm(final String result, ArrayList<String> selectedItems, final ArrayList<Integer> indices, AlertDialog dialog) {
                if (indices.size() > 0) {
                    dialog.dismiss();
                    if (accessDetails.timeOfAccess != null && accessDetails.timeOfAccess.equals(String.valueOf(3))) {
                        if (!selectedEventTypeIds.isEmpty()) {
                            // A same-ordered selection, such as [0, 2] against [0, 2], or a
                            // superset, such as [0, 2, 3] against [0, 2], is accepted at once.
                            // Only a selection that drops an earlier index, such as [0, 3] against
                            // [0, 2], reaches the confirmation dialog.
                            if (!selectedEventTypeIds.equals(indices)) {
                                if (!indices.containsAll(selectedEventTypeIds)) {
                                    new ConfirmDialog(ActAddAccess.this, "Are you sure you want to change the event type(s) ? If you change the event type(s) all the event marker records will be removed.", new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm(Dialog dialog) {
                                            // Clearing timeOfAccess and the markers makes
                                            // validateInput ask for access times again before
                                            // saving.
                                            accessDetails.timeOfAccess = null;
                                            accessDetails.eventMarker.clear();
                                            accessTimesText.setText("");
                                            accessTimesText.setVisibility(View.GONE);
                                            selectedEventTypeIds = indices;
                                            eventTypeText.setText(result);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Restores the dialog to the previous selection.
                                            // eventTypeText was not changed, so the screen still
                                            // matches the old choice.
                                            eventTypeDialog.setSelection(toIntArray(selectedEventTypeIds));
                                        }
                                    });
                                } else {
                                    selectedEventTypeIds = indices;
                                    eventTypeText.setText(result);
                                }
                            } else {
                                selectedEventTypeIds = indices;
                                eventTypeText.setText(result);
                            }
                        } else {
                            selectedEventTypeIds = indices;
                            eventTypeText.setText(result);
                        }
                    } else {
                        selectedEventTypeIds = indices;
                        eventTypeText.setText(result);
                    }
                } else {
                    AppUtils.showMessage(ActAddAccess.this, getString(R.string.app_name), "Please select at least one event type.");
                }
            }

            @Override
            public void onCancel() {

            }
        });
        eventTypeDialog.setTitle(getString(R.string.select_event_type));
        eventTypeDialog.setItems(eventTypeList);
        // At least one access level is required. The chosen entries stay in the dialog, and
        // saveAccessDetails reads them from there.
        accessLevelDialog = new MultiSelectSpinner(this, new MultiSelectSpinner.SelectionCallback() {
            @Override
            public void onConfirm(String result, ArrayList<String> selectedItems, ArrayList<Integer> indices, AlertDialog dialog) {
                if (indices.size() > 0) {
                    dialog.dismiss();
                    accessLevelText.setText(result);
                } else {
                    AppUtils.showMessage(ActAddAccess.this, getString(R.string.app_name), "Please select at least one access level.");
                }
            }

            @Override
            public void onCancel() {

            }
        });
        accessLevelDialog.setTitle(getString(R.string.select_access_levels));
        accessLevelDialog.setItems(accessLevelList);

        accessPatternValues = getResources().getStringArray(R.array.access_pattern_values);
        // Device is used only as a generic Entity here. The ids "1" to "5" are the access pattern
        // codes stored in accessPattern and used by validateInput and showPatternSummary.
        Device daily = new Device();
        daily.setDeviceId("1");
        daily.setDeviceName(accessPatternValues[0]);

        Device specificDays = new Device();
        specificDays.setDeviceId("2");
        specificDays.setDeviceName(accessPatternValues[1]);

        Device weekly = new Device();
        weekly.setDeviceId("3");
        weekly.setDeviceName(accessPatternValues[2]);

        Device monthly = new Device();
        monthly.setDeviceId("4");
        monthly.setDeviceName(accessPatternValues[3]);


        Device yearly = new Device();
        yearly.setDeviceId("5");
        yearly.setDeviceName(accessPatternValues[4]);

        ArrayList<Entity> patternList = new ArrayList<Entity>();
        patternList.add(daily);
        patternList.add(specificDays);
        patternList.add(weekly);
        patternList.add(monthly);
        patternList.add(yearly);
        ArrayList<Entity> selectedList = new ArrayList<Entity>();
        selectedList.addAll(patternList);

        patternSpinner = (SingleSelectSpinner) findViewById(R.id.singleSelectSpinnerAccessPattern);
        patternSpinner.setTitle("Select Access Pattern");
        patternSpinner.setItems(selectedList);
        // Position is the pattern id minus one, so choosing weekly ("3") selects position 2. The
        // record is then rebuilt with only the unique id and the new pattern code. Every other
        // field of the old record is dropped, including the criteria, repeat range, access times
        // and stored access-level mapping ids, and the three summary lines are cleared to match.
        patternSpinner.setButtonClickListener(new SingleSelectSpinner.SelectionButtonListener() {
            @Override
            public void onConfirm(Entity obj, AlertDialog dialog) {
                selectedPatternIndex = Integer.parseInt(obj.getKey()) - 1;
                patternSpinner.selectItem(selectedPatternIndex);
                String uniqueCredId = accessDetails.mUiqueId;
                accessDetails = new AccessDetails();
                accessDetails.mUiqueId = uniqueCredId;
                accessDetails.accessPattern = obj.getKey();
                patternCriteriaText.setVisibility(View.GONE);
                patternCriteriaText.setText("");
                repeatRangeText.setText("");
                repeatRangeText.setVisibility(View.GONE);
                accessTimesText.setText("");
                accessTimesText.setVisibility(View.GONE);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Unboxes the stored positions for setSelection. An empty list gives an empty array.
     */
    private int[] toIntArray(ArrayList<Integer> selectedEventTypeIds) {
        int[] result = new int[selectedEventTypeIds.size()];
        int i = 0;
        for (int index : selectedEventTypeIds) {
            result[i] = index;
            i++;
        }
        return result;
    }

    /**
     * When the intent has no extras, departments, accessDetails and the facility mode are left
     * unset.
     */
    public void readIntent() {
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            departments = (ArrayList<Entity>) bundle.get("DEPARTMENTS");
            accessDetails = (AccessDetails) bundle.getSerializable("ACCESS_DETAILS");
            // The title is chosen before the null record is replaced, so a missing
            // "ACCESS_DETAILS" extra gives the add title and a present one gives the edit title.
            setActionBarTitle(accessDetails);
            if (accessDetails == null) {
                accessDetails = new AccessDetails();
            }
            readLastPage(bundle);
        }
    }

    /**
     * TextUtils.equals accepts null, so a missing "LASTPAGE" extra falls into mode 1, which then
     * reads "GUESTFACILITIES". Ids pass through Integer.valueOf, so "3" and "07" join as "3,7",
     * and a non-numeric id throws NumberFormatException.
     */
    private void readLastPage(Bundle bundle) {
        String lastpage = bundle.getString("LASTPAGE");
        if (TextUtils.equals(lastpage, "ADD")) {
            lastPageMode = 0;
            facilityIdList = "";
        } else {
            lastPageMode = 1;
            guestFacilities = (ArrayList<GuestFacilities>) bundle.get("GUESTFACILITIES");
            ArrayList<Integer> mList = new ArrayList<>();
            for (GuestFacilities guestFacilities : guestFacilities)
                mList.add(Integer.valueOf(guestFacilities.getFacilityId()));
            facilityIdList = TextUtils.join(",", mList);
        }
    }

    private void setActionBarTitle(AccessDetails accessDetails) {
        if (accessDetails == null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.add_access_level_activity));
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.edit_access_level_title));
        }
    }

    /**
     * Maps the stored event type and access level ids to positions in the freshly loaded lists.
     * Stored ids that are not in the current lists are skipped silently. It then copies the scalar
     * fields into the widgets, and sets defaults where the record is empty.
     */
    private void populateFields() {
        if (accessDetails.eventType != null && accessDetails.eventType.size() > 0) {
            Iterator<AccessDetailEventType> eventTypeItr = accessDetails.eventType.iterator();
            // Positions are collected in the order of the stored records. Stored ids 12 and 5 at
            // list positions 3 and 0 give [3, 0], and this list becomes selectedEventTypeIds.
            ArrayList<Integer> indices = new ArrayList<Integer>();
            while (eventTypeItr.hasNext()) {
                AccessDetailEventType eventType = eventTypeItr.next();
                int size = eventTypeList.size();
                for (int i = 0; i < size; i++) {
                    EventType type = (EventType) eventTypeList.get(i);
                    if (type.getEventTypeId() == eventType.getEventTypeId()) {
                        type.setSelected(true);
                        indices.add(i);
                        break;
                    }
                }
            }
            eventTypeDialog.selectIndices(indices);
            selectedEventTypeIds = indices;
            eventTypeText.setText(eventTypeDialog.getSelectedText());
        }
        String selectedAccessLevel = "";
        if (accessDetails.accessLevels.size() > 0) {
            Iterator<AccessDetailAccessLevels> itr = accessDetails.accessLevels.iterator();
            while (itr.hasNext()) {
                AccessDetailAccessLevels aLevel = itr.next();
                int size = accessLevelList.size();
                // This loop has no break, so every list position whose id matches is selected, and
                // its name is added once per match.
                for (int i = 0; i < size; i++) {
                    AccessLevel level = (AccessLevel) accessLevelList.get(i);
                    if (level.getAccessLevelId() == aLevel.getAccessLevelId()) {
                        accessLevelDialog.selectIndex(Integer.valueOf(i));
                        selectedAccessLevel += level.getAccessLevelName() + ", ";
                    }
                }
            }
            // Removes the trailing ", ". "A, B, " (length 6) keeps substring(0, 4), giving "A, B",
            // which is then trimmed.
            if (selectedAccessLevel.length() > 2){
                selectedAccessLevel = selectedAccessLevel.substring(0,selectedAccessLevel.length() -2).trim();
            }
            accessLevelText.setText(selectedAccessLevel);
        }
        if (!TextUtils.isEmpty(accessDetails.requiresEscort)) {
            escortRequiredSwitch.setChecked(TextUtils.equals("1", accessDetails.requiresEscort));
        }
        // A stored count of "0" leaves the field empty rather than showing 0. A non-numeric count
        // throws here.
        if (!TextUtils.isEmpty(accessDetails.numberOfEscort) && Integer.parseInt(accessDetails.numberOfEscort) != 0) {
            escortsInput.setText(accessDetails.numberOfEscort);
        }
        if (!TextUtils.isEmpty(accessDetails.protocolToHandle)) {
            protocolInput.setText(accessDetails.protocolToHandle);
        }
        // A record with no pattern defaults to daily ("1") at position 0, so validateInput always
        // finds a pattern code on a new record.
        if (!TextUtils.isEmpty(accessDetails.accessPattern)) {
            showPatternSummary();
            patternSpinner.selectItem(Integer.parseInt(accessDetails.accessPattern) - 1);
        } else {
            patternSpinner.selectItem(0);
            accessDetails.accessPattern = "1";
            selectedPatternIndex = 0;
        }
        if (!TextUtils.isEmpty(accessDetails.repeatRange)) {
            showRepeatRange();
        }
        if (!TextUtils.isEmpty(accessDetails.timeOfAccess)) {
            showAccessTimes();
        }
        // The flags change only for an exact "1". Any other stored value leaves them at "0" and
        // the boxes unchecked.
        if (!TextUtils.isEmpty(accessDetails.guest) && accessDetails.guest.equals("1")) {
            guestFlag = accessDetails.guest;
            guestCheckBox.setChecked(true);
        }
        if (!TextUtils.isEmpty(accessDetails.credential) && accessDetails.credential.equals("1")) {
            credentialFlag = accessDetails.credential;
            credentialCheckBox.setChecked(true);
        }
    }

    /**
     * By the time a checkbox click arrives the box has already toggled, so its new state is read.
     * A tap on the label text does not toggle the box, so those cases flip it by hand and set the
     * flag to match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chkGuest:
                if (guestCheckBox.isChecked()) {
                    guestFlag = "1";
                } else {
                    guestFlag = "0";
                }
                break;
            case R.id.chkGuestText:
                if (guestCheckBox.isChecked()) {
                    guestCheckBox.setChecked(false);
                    guestFlag = "0";
                } else {
                    guestCheckBox.setChecked(true);
                    guestFlag = "1";
                }
                break;
            case R.id.chkCredential:
                if (credentialCheckBox.isChecked()) {
                    credentialFlag = "1";
                } else {
                    credentialFlag = "0";
                }
                break;
            case R.id.chkCredentialText:
                if (credentialCheckBox.isChecked()) {
                    credentialCheckBox.setChecked(false);
                    credentialFlag = "0";
                } else {
                    credentialCheckBox.setChecked(true);
                    credentialFlag = "1";
                }
                break;
            // The row and its text open the same dialog, but only when the list loaded in
            // setupToolbar has entries. Otherwise the user gets a message.
            case R.id.linearLayoutEventType:
                if (eventTypeList.size() > 0) {
                    eventTypeDialog.performClick();
                } else {
                    AppUtils.showMessage(ActAddAccess.this, getResources().getString(R.string.app_name), getString(R.string.no_event_types_avaible));
                }
                break;
            case R.id.txtEventType:
                if (eventTypeList.size() > 0) {
                    eventTypeDialog.performClick();
                } else {
                    AppUtils.showMessage(ActAddAccess.this, getResources().getString(R.string.app_name), getString(R.string.no_event_types_avaible));
                }
                break;
            case R.id.linearLayoutAccessLevels:
                if (accessLevelList.size() > 0) {
                    accessLevelDialog.performClick();
                } else {
                    AppUtils.showMessage(ActAddAccess.this, getResources().getString(R.string.app_name), getString(R.string.no_access_level_available));
                }
                break;
            case R.id.txtAccessLevel:
                if (accessLevelList.size() > 0) {
                    accessLevelDialog.performClick();
                } else {
                    AppUtils.showMessage(ActAddAccess.this, getResources().getString(R.string.app_name), getString(R.string.no_access_level_available));
                }
                break;
            case R.id.protocolToHandle:
                Intent protocolIntent = new Intent(ActAddAccess.this, ActFullScreen.class);
                protocolIntent.putExtra("protocolText", protocolInput.getText().toString());
                protocolIntent.putExtra("fullscreenType", "0");
                startActivityForResult(protocolIntent, 1);
                break;
            // Chooses the criteria editor from the spinner's first selected position (0 to 4).
            // Each editor receives the current record and returns through request code 2. Only the
            // specific-days editor also receives the facility mode as an int under "LASTPAGE" and
            // the facility id list.
            case R.id.relativeLayoutPatternCriteria:
                if (patternSpinner.getSelectedIndicies().size() > 0) {
                    switch (patternSpinner.getSelectedIndicies().get(0)) {
                        case 0:
                            Intent daily = new Intent(ActAddAccess.this, ActAccessDaily.class);
                            daily.putExtra("ACCESS_INSTANCE", accessDetails);
                            startActivityForResult(daily, 2);
                            break;
                        case 1:
                            Intent specificDays = new Intent(v.getContext(), ActAccessSpecificDays.class);
                            specificDays.putExtra("ACCESS_INSTANCE", accessDetails);
                            specificDays.putExtra("LASTPAGE", lastPageMode);
                            specificDays.putExtra("FACILITYIDS", facilityIdList);
                            startActivityForResult(specificDays, 2);
                            break;
                        case 2:
                            Intent weekly = new Intent(ActAddAccess.this, ActAccessWeekly.class);
                            weekly.putExtra("ACCESS_INSTANCE", accessDetails);
                            startActivityForResult(weekly, 2);
                            break;
                        case 3:
                            Intent monthly = new Intent(ActAddAccess.this, ActAccessMonthly.class);
                            monthly.putExtra("ACCESS_INSTANCE", accessDetails);
                            startActivityForResult(monthly, 2);
                            break;
                        case 4:
                            Intent yearly = new Intent(ActAddAccess.this, ActAccessYearly.class);
                            yearly.putExtra("ACCESS_INSTANCE", accessDetails);
                            startActivityForResult(yearly, 2);
                            break;
                    }
                } else {
                    Toast.makeText(this, "Please select a Access Pattern.!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.relativeLayoutRepeatRange:
                Logger.logDebug("on click method: ", "" + accessDetails.accessPattern);
                // Specific days (pattern 2) needs no repeat range, and validateInput also skips
                // that check for pattern 2. A non-numeric pattern code throws here.
                if (Integer.parseInt(this.accessDetails.accessPattern) == 2) {
                    AppUtils.showMessage(this, getString(R.string.app_name), "Repeat range is not allowed for Specific Days access pattern.");
                } else {
                    Intent repeatRange = new Intent(ActAddAccess.this, ActAccessRepeatRange.class);
                    repeatRange.putExtra("ACCESS_INSTANCE", accessDetails);
                    startActivityForResult(repeatRange, 3);
                }
                break;
            case R.id.relativeLayoutAccessTimes:
                // Access times depend on the chosen event types, so at least one must be selected.
                // "LASTPAGE" is forwarded as the original string, unlike the int sent to the
                // specific-days editor. Guest facilities are passed only when the opening intent
                // carried them.
                if (eventTypeDialog.getmSelectedEntitiesList().size() <= 0) {
                    AppUtils.showMessage(this, getString(R.string.app_name), getString(R.string.select_event_type));
                } else {
                    ArrayList<Entity> list = eventTypeDialog.getmSelectedEntitiesList();
                    Intent accessTime = new Intent(ActAddAccess.this, ActAccessTimes.class);
                    accessTime.putExtra("ACCESS_INSTANCE", accessDetails);
                    accessTime.putExtra("EVENT_TYPES", list);
                    if (getIntent().hasExtra("LASTPAGE")) {
                        accessTime.putExtra("LASTPAGE", getIntent().getStringExtra("LASTPAGE"));
                    }
                    if (getIntent().hasExtra("GUESTFACILITIES")) {
                        accessTime.putExtra("GUESTFACILITIES", guestFacilities);
                    }
                    startActivityForResult(accessTime, requestAccessTimes);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quick_credential, menu);
        return true;
    }

    /**
     * Save does nothing further when validation fails. On success saveAccessDetails finishes the
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                if (validateInput()) {
                    saveAccessDetails();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns false. In
     * GuestListPlus an access method is required; then an event type, an access level and a valid
     * escort count. Next come the pattern's own criteria, a repeat range (except for specific
     * days), date order for an end date, and finally access times.
     */
    private boolean validateInput() {
        boolean valid = false;
        if (appSettings.getString("account_module").equals("GuestListPlus") && guestFlag.equals("0") && credentialFlag.equals("0")) {
            AppUtils.showMessage(this, getString(R.string.app_name), getString(R.string.select_access_method));
            return valid;
        } else if (eventTypeDialog.getmSelectedEntitiesList().size() <= 0) {
            AppUtils.showMessage(this, getString(R.string.app_name), getString(R.string.select_event_type));
        } else if (accessLevelDialog.getmSelectedEntitiesList().size() <= 0) {
            AppUtils.showMessage(this, getString(R.string.app_name), getString(R.string.select_access_levels));
        } else {
            // The escort count may be empty. Otherwise it must be digits only and between 1 and
            // 20: "25" fails, "20" and "1" pass, "0" fails.
            if (!TextUtils.isEmpty(escortsInput.getText()) && !TextUtils.isDigitsOnly(escortsInput.getText())) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Invalid number of escorts");
                return valid;
            } else if (!TextUtils.isEmpty(escortsInput.getText()) && Integer.parseInt(escortsInput.getText().toString()) > 20) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Number of guest(s) can escort should be less than 20");
                return valid;
            } else if (!TextUtils.isEmpty(escortsInput.getText()) && Integer.parseInt(escortsInput.getText().toString()) == 0) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Number of guest(s) can escort should be more than 0");
                return valid;
            } else if (TextUtils.isEmpty(this.accessDetails.accessPattern) || Integer.parseInt(this.accessDetails.accessPattern) <= 0) {
                AppUtils.showMessage(this, getString(R.string.app_name), getString(R.string.select_pattern_criteria));
            } else {
                // Each pattern code has its own criteria check. A code outside 1 to 5 passes this
                // switch with no check.
                switch (Integer.parseInt(this.accessDetails.accessPattern)) {
                    case 1:
                        if (!validateDailyPattern()) return false;
                        break;
                    case 2:
                        if (!validateSpecificDays()) return false;
                        break;
                    case 3:
                        if (!validateWeeklyPattern()) return false;
                        break;
                    case 4:
                        if (!validateMonthlyPattern()) return false;
                        break;
                    case 5:
                        if (!validateYearlyPattern()) return false;
                        break;
                }
                // Pattern 2 skips the repeat range requirement. Any other pattern needs a positive
                // repeatRange, and for those patterns the inner parseInt calls therefore see a
                // non-empty value.
                if (TextUtils.equals(this.accessDetails.accessPattern, "2") || (!TextUtils.isEmpty(this.accessDetails.repeatRange) && Integer.parseInt(this.accessDetails.repeatRange) > 0)) {
                    // For daily or weekly rules ending on a date (range 3), the start date must
                    // not be later than the end date. A start one day after the end gives
                    // compareTo > 0 and fails, and equal days pass. A ParseException is only
                    // printed, so validation goes on as if the dates were fine.
                    if (Integer.parseInt(this.accessDetails.accessPattern) == 1 && Integer.parseInt(this.accessDetails.repeatRange) == 3) {
                        String format = "yyyy-MM-dd";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                        try {
                            Date date = dateFormat.parse(this.accessDetails.endsOnDate);
                            Calendar setDate = Calendar.getInstance();
                            setDate.setTime(dateFormat.parse(this.accessDetails.dailyOccuenceFrom));
                            // The hour, minute, second and millisecond fields are cleared on both
                            // calendars before compareTo, so that the time of day
                            // Calendar.getInstance() started with does not decide the comparison.
                            setDate.set(Calendar.HOUR, 0);
                            setDate.set(Calendar.MINUTE, 0);
                            setDate.set(Calendar.SECOND, 0);
                            setDate.set(Calendar.MILLISECOND, 0);
                            Calendar endDate = Calendar.getInstance();
                            endDate.setTime(date);
                            endDate.set(Calendar.HOUR, 0);
                            endDate.set(Calendar.MINUTE, 0);
                            endDate.set(Calendar.SECOND, 0);
                            endDate.set(Calendar.MILLISECOND, 0);
                            int diff = setDate.compareTo(endDate);
                            if (diff > 0) {
                                AppUtils.showMessage(this, getString(R.string.app_name), "Ends on date must be greater than or equal to the daily starting on date.");
                                return false;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Integer.parseInt(this.accessDetails.accessPattern) == 3 && Integer.parseInt(this.accessDetails.repeatRange) == 3) {
                        String format = "yyyy-MM-dd";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
                        try {
                            Date date = dateFormat.parse(this.accessDetails.endsOnDate);
                            Date weeklyOccurenceFrom = dateFormat.parse(this.accessDetails.weeklyOccurenceFrom);
                            Calendar setDate = Calendar.getInstance();
                            setDate.setTime(weeklyOccurenceFrom);
                            setDate.set(Calendar.HOUR, 0);
                            setDate.set(Calendar.MINUTE, 0);
                            setDate.set(Calendar.SECOND, 0);
                            setDate.set(Calendar.MILLISECOND, 0);
                            Calendar endDate = Calendar.getInstance();
                            endDate.setTime(date);
                            endDate.set(Calendar.HOUR, 0);
                            endDate.set(Calendar.MINUTE, 0);
                            endDate.set(Calendar.SECOND, 0);
                            endDate.set(Calendar.MILLISECOND, 0);
                            int diff = setDate.compareTo(endDate);
                            if (diff > 0) {
                                AppUtils.showMessage(this, getString(R.string.app_name), "Ends on date must be greater than or equal to the weekly starting on date.");
                                return false;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The last check is that access times are set. Only here does valid become
                    // true.
                    if (!TextUtils.isEmpty(this.accessDetails.timeOfAccess) && Integer.parseInt(this.accessDetails.timeOfAccess) > 0) {
                        valid = true;
                    } else {
                        AppUtils.showMessage(this, getString(R.string.app_name), "Select access times.");
                    }
                } else {
                    AppUtils.showMessage(this, getString(R.string.app_name), "Select repeat range.");
                }
            }
        }
        return valid;
    }

    /**
     * Yearly criteria count as set when yearlyRepeatPattern parses to a positive number. A
     * non-numeric value throws instead of showing the message.
     */
    private boolean validateYearlyPattern() {
        boolean valid = false;
        if (!TextUtils.isEmpty(this.accessDetails.yearlyRepeatPattern) && Integer.parseInt(this.accessDetails.yearlyRepeatPattern) > 0) {
            valid = true;
        } else {
            AppUtils.showMessage(this, getString(R.string.app_name), "Select pattern criteria.");
        }
        return valid;
    }

    /**
     * Monthly criteria count as set when monthlyRepeatPattern parses to a positive number.
     */
    private boolean validateMonthlyPattern() {
        boolean valid = false;
        if (!TextUtils.isEmpty(accessDetails.monthlyRepeatPattern) && Integer.parseInt(accessDetails.monthlyRepeatPattern) > 0) {
            valid = true;
        } else {
            AppUtils.showMessage(ActAddAccess.this, getString(R.string.app_name), "Select pattern criteria.");
        }
        return valid;
    }

    /**
     * Weekly criteria count as set when the week interval parses to a positive number. The chosen
     * weekdays are not checked here.
     */
    private boolean validateWeeklyPattern() {
        boolean valid = false;
        if (!TextUtils.isEmpty(accessDetails.weekOfOccurances) && Integer.parseInt(accessDetails.weekOfOccurances) > 0) {
            valid = true;
        } else {
            AppUtils.showMessage(ActAddAccess.this, getString(R.string.app_name), "Select pattern criteria.");
        }
        return valid;
    }

    /**
     * Specific days count as set when the list holds at least one entry. A null list is treated as
     * empty.
     */
    private boolean validateSpecificDays() {
        boolean valid = false;
        if (accessDetails.specificDays == null || accessDetails.specificDays.size() == 0) {
            AppUtils.showMessage(ActAddAccess.this, getString(R.string.app_name), "Select pattern criteria.");
        } else {
            valid = true;
        }
        return valid;
    }

    private boolean validateDailyPattern() {
        boolean valid = false;
        if (!TextUtils.isEmpty(accessDetails.dailyRepeatPattern) && Integer.parseInt(accessDetails.dailyRepeatPattern) > 0) {
            valid = true;
        } else {
            AppUtils.showMessage(ActAddAccess.this, getString(R.string.app_name), "Select pattern criteria.");
        }
        return valid;
    }

    /**
     * Opens the full-screen protocol editor whenever the field gains focus, with the current text
     * and request code 1, the same as a click.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Intent protocolIntent = new Intent(ActAddAccess.this, ActFullScreen.class);
            protocolIntent.putExtra("protocolText", protocolInput.getText().toString());
            protocolIntent.putExtra("fullscreenType", "0");
            startActivityForResult(protocolIntent, 1);
        }
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled sub-activity leaves the record and
     * summaries unchanged. For the pattern, range and times codes, the returned record replaces
     * the current one as a whole.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestProtocol:
                    String protocolText = data.getStringExtra("protocolText");
                    protocolInput.setText(protocolText);
                    break;
                case requestPattern:
                    accessDetails = (AccessDetails) data.getSerializableExtra("ACCESS_INSTANCE");
                    showPatternSummary();
                    break;
                case requestRepeatRange:
                    accessDetails = (AccessDetails) data.getSerializableExtra("ACCESS_INSTANCE");
                    // This also makes the line visible for range codes that showRepeatRange does
                    // not handle.
                    repeatRangeText.setVisibility(View.VISIBLE);
                    showRepeatRange();
                    break;
                case requestAccessTimes:
                    accessDetails = (AccessDetails) data.getSerializableExtra("ACCESS_INSTANCE");
                    showAccessTimes();
                    break;
            }
        }
    }

    /**
     * Summarises access times by timeOfAccess: 1 is all day, 2 is a list of time ranges, 3 is
     * event marker names. Any other code, or an empty list, leaves the line as it was. A
     * non-numeric code throws.
     */
    private void showAccessTimes() {
        switch (Integer.parseInt(accessDetails.timeOfAccess)) {
            case 1:
                accessTimesText.setText("All Day");
                accessTimesText.setVisibility(View.VISIBLE);
                break;
            case 2:
                ArrayList<AccessDetailAccessTime> times = accessDetails.accessTimes;
                if (times.size() > 0) {
                    String timesString = "";
                    boolean is24HrFormat = false;
                    // The time format preference is read on each call. In 24-hour mode two ranges
                    // show as "08:00 - 12:00, 13:00 - 17:00"; otherwise each time goes through
                    // AccessDurationAdapter.toTwelveHour.
                    if (new AppPreferences(ActAddAccess.this).getString("time_format").equals("24 hour")) {
                        timesString = times.get(0).getAccessStartTime() + " - " + times.get(0).getAccessEndTime();
                        is24HrFormat = true;
                    } else {
                        timesString = AccessDurationAdapter.toTwelveHour(times.get(0).getAccessStartTime()) + " - " + AccessDurationAdapter.toTwelveHour(times.get(0).getAccessEndTime());
                    }

                    for (int i = 1; i < times.size(); i++) {
                        if (is24HrFormat) {
                            timesString += ", " + times.get(i).getAccessStartTime() + " - " + times.get(i).getAccessEndTime();
                        } else {
                            timesString += ", " + AccessDurationAdapter.toTwelveHour(times.get(i).getAccessStartTime()) + " - " + AccessDurationAdapter.toTwelveHour(times.get(i).getAccessEndTime());
                        }
                    }
                    accessTimesText.setText(timesString);
                    accessTimesText.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                ArrayList<AccessDetailEventMarker> eventMarkers = accessDetails.eventMarker;
                if (eventMarkers.size() > 0) {
                    // Marker names are joined with ", ", so markers A and B show as "A, B".
                    String timesString = eventMarkers.get(0).getMarkerName();
                    for (int i = 1; i < eventMarkers.size(); i++) {
                        timesString += ", " + eventMarkers.get(i).getMarkerName();
                    }
                    accessTimesText.setText(timesString);
                    accessTimesText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Summarises the repeat range: 1 never ends, 2 ends after a count, for example "End after 5
     * occurrences", and 3 ends on a date. For other codes the text is left alone.
     */
    private void showRepeatRange() {
        switch (Integer.parseInt(accessDetails.repeatRange)) {
            case 1:
                repeatRangeText.setText("Never end");
                repeatRangeText.setVisibility(View.VISIBLE);
                break;
            case 2:
                repeatRangeText.setText("End after " + accessDetails.endsAfterOccurences + " occurrences");
                repeatRangeText.setVisibility(View.VISIBLE);
                break;
            case 3:
                try {
                    String format = "yyyy-MM-dd";
                    // The stored end date is parsed as yyyy-MM-dd. When the date_format setting is
                    // blank, the same yyyy-MM-dd formatter is reused for display, unlike the
                    // MM/dd/yyyy default held in the dateFormat field. A parse failure leaves the
                    // line unchanged.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
                    Date date = dateFormat.parse(accessDetails.endsOnDate);
                    if (!appSettings.getString("date_format").trim().equals("")) {
                        dateFormat = new SimpleDateFormat(appSettings.getString("date_format").trim(), Locale.US);
                    }
                    repeatRangeText.setText("End on " + dateFormat.format(date));
                    repeatRangeText.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds the one-line summary for the record's pattern code. The line is made visible first. A
     * NumberFormatException from any field is caught and logged, which can leave the text partly
     * built or unchanged.
     */
    private void showPatternSummary() {
        try {
            patternCriteriaText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(accessDetails.accessPattern)) {
                switch (Integer.parseInt(accessDetails.accessPattern)) {
                    case 1:
                        // Repeat pattern 1 gives "Every 3 day(s)" for an interval of 3, and 2
                        // gives "Every Weekday". The start date is then appended, converted from
                        // yyyy-MM-dd to the display format.
                        if (Integer.parseInt(accessDetails.dailyRepeatPattern) == 1) {
                            String patternText = "Every " + accessDetails.daysOfOccurance + " day(s)";
                            patternCriteriaText.setText(patternText);
                        } else if (Integer.parseInt(accessDetails.dailyRepeatPattern) == 2) {
                            String patternText = "Every Weekday";
                            patternCriteriaText.setText(patternText);
                        }
                        try {
                            String dateFormat = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                            Date date = sdf.parse(accessDetails.dailyOccuenceFrom);
                            patternCriteriaText.append(" Starting on " + this.dateFormat.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Each entry is shown by its own sub-pattern: 1 is a single date, 2 is an
                        // event name, anything else is a from/to date range. Entries are joined
                        // with ", ". An entry whose dates fail to parse adds no text, but the
                        // separator is still added after it.
                        ArrayList<AccessDetailSpecificDays> times = accessDetails.specificDays;
                        String patternText = "";
                        if (!times.isEmpty()) {
                            int size = times.size();
                            for (int i = 0; i < size; i++) {
                                AccessDetailSpecificDays eventDay = times.get(i);
                                if (Integer.parseInt(eventDay.getSpecificDaysPattern()) == 1) {
                                    String eventDaysString = eventDay.getDate();
                                    String format = "yyyy-MM-dd";
                                    Date date = null;
                                    SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
                                    try {
                                        date = dateFormat.parse(eventDaysString);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (date != null)
                                        patternText += this.dateFormat.format(date);
                                } else if (Integer.parseInt(eventDay.getSpecificDaysPattern()) == 2) {
                                    patternText += eventDay.getEventName();
                                } else {
                                    String fromToDate = eventDay.getFromDate();
                                    String toDate = eventDay.getToDate();
                                    Date date = null;
                                    Date date1 = null;
                                    String format = "yyyy-MM-dd";
                                    SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
                                    try {
                                        date = dateFormat.parse(fromToDate);
                                        date1 = dateFormat.parse(toDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (date != null && date1 != null)
                                        patternText += " From " + this.dateFormat.format(date) + " To " + this.dateFormat.format(date1);
                                }
                                if (i != size - 1) {
                                    patternText += ", ";
                                }
                            }
                        }
                        patternCriteriaText.setText(patternText);
                        break;
                    case 3:
                        StringBuilder patternTextBuilder = new StringBuilder();
                        // With an interval of 2 and Monday and Friday set, the builder holds
                        // "Every 2 weeks on Monday, Friday, ". Removing the last comma leaves
                        // "Every 2 weeks on Monday, Friday ". The start date is appended
                        // afterwards.
                        patternTextBuilder.append("Every " + accessDetails.weekOfOccurances + " weeks on ");
                        if (!TextUtils.isEmpty(accessDetails.weeklyMonday) && Integer.parseInt(accessDetails.weeklyMonday) == 1) {
                            patternTextBuilder.append("Monday, ");
                        }
                        if (!TextUtils.isEmpty(accessDetails.weeklyTuesday) && Integer.parseInt(accessDetails.weeklyTuesday) == 1) {
                            patternTextBuilder.append("Tuesday, ");
                        }
                        if (!TextUtils.isEmpty(accessDetails.weeklyWednesday) && Integer.parseInt(accessDetails.weeklyWednesday) == 1) {
                            patternTextBuilder.append("Wednesday, ");
                        }
                        if (!TextUtils.isEmpty(accessDetails.weeklyThursday) && Integer.parseInt(accessDetails.weeklyThursday) == 1) {
                            patternTextBuilder.append("Thursday, ");
                        }
                        if (!TextUtils.isEmpty(accessDetails.weeklyFriday) && Integer.parseInt(accessDetails.weeklyFriday) == 1) {
                            patternTextBuilder.append("Friday, ");
                        }
                        if (!TextUtils.isEmpty(accessDetails.weeklySaturday) && Integer.parseInt(accessDetails.weeklySaturday) == 1) {
                            patternTextBuilder.append("Saturday, ");
                        }
                        if (!TextUtils.isEmpty(accessDetails.weeklySunday) && Integer.parseInt(accessDetails.weeklySunday) == 1) {
                            patternTextBuilder.append("Sunday,");
                        }
                        // drop the comma after the last selected day
                        int lastComma = patternTextBuilder.lastIndexOf(",");
                        if (lastComma >= 0)
                            patternTextBuilder.replace(lastComma, lastComma + 1, "");
                        patternCriteriaText.setText(patternTextBuilder.toString());
                        try {
                            String dateFormat = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                            Date date = sdf.parse(accessDetails.weeklyOccurenceFrom);
                            patternCriteriaText.append(" Starting on " + this.dateFormat.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        // Repeat pattern 1 reads like "Day 15 of every 2 month(s).". Repeat
                        // pattern 2 builds its text from the record's monthly repeat getters and
                        // the month interval.
                        if (Integer.parseInt(accessDetails.monthlyRepeatPattern) == 1) {
                            String patternText1 = "Day " + accessDetails.dayOfMonthlyOccurence + " of every " + accessDetails.repeatEveryMonth + " month(s).";
                            patternCriteriaText.setText(patternText1);
                        } else if (Integer.parseInt(accessDetails.monthlyRepeatPattern) == 2) {
                            Logger.logDebug("Week number : ", accessDetails.monthlyRepeatDay + ", Week Day : " +
                                    accessDetails.monthlyRepeatOnDay);
                            String patternText1 = "The " + accessDetails.getMonthlyRepeatDay() + " " + accessDetails.getMonthlyRepeatOnDay() + " of every " + accessDetails.repeatAfterMonths + " month(s).";
                            patternCriteriaText.setText(patternText1);
                        }
                        break;
                    case 5:
                        // The month, week and weekday codes are 1-based indexes into the record's
                        // name arrays, so month "1" reads monthNames[0]. The catch handles only
                        // bad numbers, not an out-of-range index.
                        if (Integer.parseInt(accessDetails.yearlyRepeatPattern) == 1) {
                            Logger.logDebug("Month : ", accessDetails.yearlyRepeatInMonth + "");
                            String patternText1 = "Repeat every " + accessDetails.yearOfOccurence + " year(s) on " +
                                    accessDetails.monthNames[Integer.parseInt(accessDetails.yearlyRepeatInMonth) - 1] + " " + accessDetails.yearlyRepeatDayOfMonth;
                            patternCriteriaText.setText(patternText1);
                        } else {
                            Logger.logDebug("Month : ", accessDetails.yearlyRepeatMonth + "");
                            Logger.logDebug("Week number : ", accessDetails.yearlyRepeatDay + ", Week Day : " + accessDetails.yearlyRepeatOnDay);
                            String patternText1 = "Repeat every " + accessDetails.yearOfOccurence + " year(s) on  the " + accessDetails.weekNumber[Integer.parseInt(accessDetails.yearlyRepeatDay) - 1] + " " + accessDetails.weekDays[Integer.parseInt(accessDetails.yearlyRepeatOnDay) - 1] + " of " + accessDetails.monthNames[Integer.parseInt(accessDetails.yearlyRepeatMonth) - 1];
                            patternCriteriaText.setText(patternText1);
                        }
                        break;
                }
            }
        } catch (NumberFormatException e) {
            Logger.logInfo("addAccess", "Error occurred while setting default data");
            e.printStackTrace();
        }
    }

    /**
     * Copies widget state into the record and returns it to the caller. The event types and access
     * levels are rebuilt from the current dialog selections. Any exception is only printed and the
     * activity stays open.
     */
    private void saveAccessDetails() {
        try {
            accessDetails.eventType.clear();
            for (EventType evType : (ArrayList<EventType>) (ArrayList) eventTypeDialog.getmSelectedEntitiesList()) {
                AccessDetailEventType eventType = new AccessDetailEventType();
                eventType.setEventTypeId(evType.getEventTypeId());
                eventType.setEventTypeName(evType.getEventType());
                eventType.setType(evType.getType());
                accessDetails.eventType.add(eventType);
            }
            accessDetails.requiresEscort = escortRequiredSwitch.isChecked() ? "1" : "0";
            // The escort count is stored exactly as typed, including an empty string.
            // validateInput has already rejected non-digits and values outside 1 to 20.
            accessDetails.numberOfEscort = escortsInput.getText().toString();
            accessDetails.protocolToHandle = protocolInput.getText().toString();
            if (appSettings.getString("account_module").equals("GuestList")) {
                accessDetails.guest = "1";
                accessDetails.credential = "0";
            } else {
                accessDetails.guest = guestFlag;
                accessDetails.credential = credentialFlag;
            }
            ArrayList<AccessDetails> accessList = new ArrayList<>();
            ArrayList<Entity> selectedAccessLevels = accessLevelDialog.getmSelectedEntitiesList();
            int size = selectedAccessLevels.size();
            ArrayList<AccessDetailAccessLevels> accessDetailsLevels = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                AccessLevel accessLevel = (AccessLevel) selectedAccessLevels.get(j);
                AccessDetailAccessLevels accessDetailAccessLevel = new AccessDetailAccessLevels();
                accessDetailAccessLevel.setAccessLevelId(accessLevel.getAccessLevelId());
                accessDetailAccessLevel.setAccessLevelName(accessLevel.getAccessLevelName());
                // A level already on the record keeps its mapping id, and a newly chosen level
                // gets 0. If the record held level 7 with mapping 41 and the selection is 7 and 9,
                // they save as 41 and 0.
                long accessLevelMappingId = 0;
                for (int k = 0; k < accessDetails.accessLevels.size(); k++) {
                    if (accessDetails.accessLevels.get(k).getAccessLevelId() == accessLevel.getAccessLevelId()) {
                        accessLevelMappingId = accessDetails.accessLevels.get(k).getAccessLevelMappingId();
                        break;
                    }
                }
                accessDetailAccessLevel.setAccessLevelMappingId(accessLevelMappingId);
                accessDetailsLevels.add(accessDetailAccessLevel);
            }
            accessDetails.accessLevels = accessDetailsLevels;
            // The caller receives a single-element list under "ACCESS_DETAILS", not the bare
            // record.
            accessList.add(accessDetails);
            Intent data = new Intent();
            data.putExtra("ACCESS_DETAILS", accessList);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
