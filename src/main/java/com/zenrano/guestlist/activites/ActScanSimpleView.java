/*
 * Shows the result of scanning one credential, either a guest or a quick credential, and lets the
 * operator check it in or out. onCreate runs a fixed order: it reads the intent extras to load the
 * credential from the database, binds the views, loads this credential's open check-ins, and then
 * evaluates its access entries. Each entry is tested against the selected event, the current
 * location and the time rules, and the result colours the screen green or red. When a quick
 * credential has no stored access levels, an access template is downloaded and evaluation resumes
 * in accessTemplateReceiver. Scan records are built in the shared scan field, written through
 * Scans, and handed to ScanUploader on a worker pool.
 */
package com.zenrano.guestlist.activites;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.items.AlertMessageDialog;
import com.zenrano.guestlist.items.CheckInOutDialog;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetails;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsAccessLevelsMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsAccessTimesMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsEventMarkersMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsEventTypesMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsSpecificDaysMapping;
import com.zenrano.guestlist.models.credentials.AccessDetailAccessLevels;
import com.zenrano.guestlist.models.eventtypes.EventTypes;
import com.zenrano.guestlist.models.guests.AccessDetailAccessTime;
import com.zenrano.guestlist.models.guests.AccessDetailEventMarker;
import com.zenrano.guestlist.models.guests.AccessDetailEventType;
import com.zenrano.guestlist.models.guests.AccessDetailSpecificDays;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.GuestMatchingAccessLevels;
import com.zenrano.guestlist.models.guests.Guests;
import com.zenrano.guestlist.models.locations.Locations;
import com.zenrano.guestlist.models.quickCredentials.QuickCredential;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialMatchingAccessLevels;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentials;
import com.zenrano.guestlist.models.scan.Scan;
import com.zenrano.guestlist.models.scan.ScanAccessLevel;
import com.zenrano.guestlist.models.scan.Scans;
import com.zenrano.guestlist.services.sync.ImageDownloadTask;
import com.zenrano.guestlist.services.sync.ScanUploader;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CircleImageView;
import com.zenrano.guestlist.util.Logger;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the single click listener for every view wired in setClickListeners, and dispatches on
 * the view id in onClick.
 */
public class ActScanSimpleView extends ActBase implements View.OnClickListener {

    /**
     * Guest access entry in use. The evaluation loop overwrites it on every pass and then resets
     * it to the best match. For reusable tags it is rebuilt from accessLevelDetails so that the
     * guest-only code in displayGuestInfo, saveScan and buildScanAccessLevels can still read it.
     */
    private AccessDetails accessDetails;
    /**
     * Text shown when the protocol icon is tapped. displayGuestInfo hides the icon when this is
     * not valid text.
     */
    private String protocolToHandle = "";
    /**
     * Set only for guests whose tagType extra is 1. When non-empty, processAccess tries the
     * reusable credential's access levels first, and evaluateAccessLevels skips the
     * quick-credential due-today requirement.
     */
    private String reusableId = "";
    /**
     * Final verdict of the evaluation. It gates the check-in button and decides the access type
     * and scan status written by recordAutoScan and finishAction.
     */
    private boolean accessGranted;
    private AccessLevelDetails accessLevelDetails;
    private Guest guest;
    private QuickCredential quickCredential;
    /**
     * Only ever set to true in this class. Once an evaluation marks an escort as required, it
     * stays marked for the life of the screen.
     */
    private boolean escortRequired;
    /**
     * Parsed from numberOfEscort. A value above 0 makes onCreateOptionsMenu show a badge such as
     * "+2".
     */
    private int escortCount;
    /**
     * 1 for a guest and 0 for a quick credential. The scans table codes the same two kinds as "1"
     * and "2", which is why loadScanHistory and saveScan translate it.
     */
    private int credentialType;
    /**
     * Defaults to true. A false value skips the DbUtil schedule lookups, so accessAllowed keeps
     * its current value.
     */
    private boolean checkScheduledForToday = true;

    // Camera permission request code
    private final int cameraPermissionRequestCode = 199;

    // UI views
    private LoadingDialog loadingDialog;
    private Button closeButton, scanAgainButton, checkInButton, checkOutButton;
    private CircleImageView guestImage;
    private View borderOne, borderTwo, borderThree;
    private ImageView protocolIcon;
    private TextView checkInOutCountView, escortRequiredView, nameTitleView, nameView, guestTypeTitleView, guestTypeView;
    private FrameLayout photoFrame;
    private GradientDrawable photoBorderDrawable;

    /**
     * Record being built for this visit. saveScan replaces it with the result of
     * setScanListRecord, and a confirmed check-out swaps in firstCheckIn so that the existing
     * check-in row is the one updated.
     */
    private Scan scan = new Scan();
    /**
     * Earliest check-in (lowest scan_id) for this credential at the current location, or null.
     * setupToolbar and autoCheckOut use it to decide when an automatic scan is recorded.
     */
    private Scan firstCheckIn;
    /**
     * Open check-ins for this credential at any location, ordered by check_in_time. More than one
     * sends the check-out button to the multi check-out screen.
     */
    private ArrayList<Scan> checkInOutScans;
    /**
     * Request code for the multi check-out screen. A RESULT_OK reply to it closes this activity.
     */
    private final int checkOutRequestCode = 333;

    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime, used for a 2000 ms
     * debounce in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Best quick-credential access level found by evaluateAccessLevels. It is copied back into
     * accessLevelDetails after the loop.
     */
    private AccessLevelDetails matchedAccessLevel;
    /**
     * Best guest access entry found by evaluateAccessDetails. It is copied back into accessDetails
     * after the loop.
     */
    private AccessDetails matchedAccessDetails = null;
    /**
     * Starts at 0 and is not reset between evaluations. Every entry scores between 1 and 7, so the
     * first entry is always taken, and because the comparison is >=, a later entry with an equal
     * score replaces an earlier one.
     */
    private int bestAccessScore;
    /**
     * Row id returned by Scans.insertIntoDb for the last saved scan. It is also stored on scan.
     */
    private long insertedDbId;
    /**
     * Result of the today's-schedule check. It stays true when the check is skipped, and it is
     * required for access to be granted.
     */
    boolean accessAllowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // always call the superclass first
        // Registered before processAccess runs, because processAccess may start the template
        // download whose completion is broadcast here. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(accessTemplateReceiver, new IntentFilter("ACCESS_TEMPLATE_DATA"));
        // home as up, show title, show custom view
        getSupportActionBar().setDisplayOptions(28);
        // Must run first. Every later step dereferences guest or quickCredential, which is chosen
        // by the credentialType set here.
        readIntentExtras();
        // Views must exist before processAccess, because the evaluation colours them and fills
        // them synchronously.
        bindViews();
        setClickListeners();
        // Check-ins are needed before processAccess, because setupToolbar reads firstCheckIn.
        loadScanHistory();
        // For guests, and for quick credentials that already have levels stored, the evaluation
        // and any automatic scan finish inside this call. The download path finishes later in the
        // receiver.
        processAccess();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs again on every start. After returning from ActCheckInOut or the multi check-out
        // screen, firstCheckIn and checkInOutScans reflect the rows changed there. On first launch
        // this repeats the load done in onCreate.
        loadScanHistory();
        updateScanAgainButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the count badge each time the screen returns to the foreground, so check-ins
        // made on other screens are shown.
        updateCheckInCount();
    }


    /**
     * Loads the credential named by the intent extras. The caller must supply guestType; without
     * it, credentialType stays 0 and later steps read quickCredential.
     */
    private void readIntentExtras() {

        Intent intent = getIntent();
        if (intent.hasExtra("guestType")) {
            if (intent.getStringExtra("guestType").equals("guest")) {
                String guestId = intent.getStringExtra("guest_id");
                // sqlEscapeString turns the id into a quoted SQL literal before it is concatenated
                // into the query. Any guestType value other than "guest" takes the
                // quick-credential branch.
                guest = new Guests().getGuestFromDatabase("SELECT * FROM credentials WHERE guest_id =" + DatabaseUtils.sqlEscapeString(String.valueOf(guestId)));
                // tagType 1 marks a reusable tag, and only then is reusableId read. Other tag
                // types leave it empty.
                if (intent.getIntExtra("tagType", 0) == 1) {
                    reusableId = intent.getStringExtra("reusableId");
                }
                credentialType = 1;
            } else {
                String quickCredId = intent.getStringExtra("quick_credential_id");
                quickCredential = new QuickCredentials().getQuickCredFromDatabase("SELECT * FROM quick_credentials WHERE credential_id =" + DatabaseUtils.sqlEscapeString(String.valueOf(quickCredId)));
                credentialType = 0;
            }
        }
        if (intent.hasExtra("checkScheduledForToday")) {
            // Read only when the extra is present, so a missing extra keeps the default of true.
            checkScheduledForToday = intent.getBooleanExtra("checkScheduledForToday", false);
        }

    }

    /**
     * Runs two queries over the scans table, both limited to GUEST_SCAN_STATUS 2 (the check-in
     * status written by finishAction) and to rows not deleted. The first query spans every
     * location and feeds the check-out button. The second query is restricted to the locationId
     * preference and ordered by scan_id, and its first row becomes firstCheckIn. If the second
     * query returns no rows, firstCheckIn keeps its previous value.
     */
    private void loadScanHistory() {

        String credentialID;
        // Shadows the int field with the string code used in the scans table, where a guest is "1"
        // and a quick credential is "2".
        String credentialType;

        if (this.credentialType == 1) {
            credentialID = String.valueOf(guest.getGuestId());
            credentialType = "1";
        } else {
            credentialID = String.valueOf(quickCredential.getCredentialId());
            credentialType = "2";
        }

        try {

            // Multiple check in checkOut
            String selectQuery = "SELECT *  FROM scans WHERE GUEST_SCAN_STATUS=2  AND deleted=0  AND credential_type=" + credentialType
                    + " AND credential_id=" + credentialID + " ORDER BY check_in_time";

            Scans scans = new Scans();
            checkInOutScans = scans.getMultipleCheckIns(selectQuery);

            String selectQuery2 = "SELECT * FROM scans WHERE credential_id = " + credentialID
                    + " AND credential_type = " + credentialType
                    + " AND location_id = " + appPreferences.getString("locationId")
                    + " AND GUEST_SCAN_STATUS = 2 AND deleted = 0 ORDER BY scan_id ASC";

            ArrayList<Scan> scanList = scans.getMultipleCheckIns(selectQuery2);

            if (scanList.size() > 0) {
                firstCheckIn = scanList.get(0);
            }

        } catch (Exception ex) {

            // On a failed query, the stack trace is printed and the lists keep whatever they held
            // before.
            ex.printStackTrace();
        }
    }

    private void bindViews() {

        // contentFrame comes from ActBase. The scan layout is placed inside the base activity's
        // frame rather than set as the content view.
        View view = View.inflate(this, R.layout.scan_simple_view, null);
        contentFrame.addView(view);

        guestImage = (CircleImageView) view.findViewById(R.id.circleImageViewScan);
        borderOne = view.findViewById(R.id.border1);
        borderTwo = view.findViewById(R.id.border2);
        borderThree = view.findViewById(R.id.border3);
        protocolIcon = (ImageView) view.findViewById(R.id.protocol_to_handle_img);
        checkInOutCountView = (TextView) view.findViewById(R.id.check_in_out_count);
        escortRequiredView = (TextView) view.findViewById(R.id.escort_required);

        nameTitleView = (TextView) view.findViewById(R.id.name_field_title);
        nameView = (TextView) view.findViewById(R.id.name_field);
        guestTypeTitleView = (TextView) view.findViewById(R.id.guest_type_title);
        guestTypeView = (TextView) view.findViewById(R.id.guest_type);

        photoFrame = (FrameLayout) view.findViewById(R.id.simpleCircularImageViewFrameLayout);
        // The frame's background must be a GradientDrawable, or this cast throws.
        // showAccessGranted and showAccessDenied later change its stroke colour.
        photoBorderDrawable = (GradientDrawable) photoFrame.getBackground();

        checkInButton = (Button) view.findViewById(R.id.btn_check_in);
        checkOutButton = (Button) view.findViewById(R.id.btn_check_out);
        closeButton = (Button) view.findViewById(R.id.btn_close);
        scanAgainButton = (Button) view.findViewById(R.id.btn_scan_again);

    }

    /**
     * Chooses the entries to evaluate. A guest with a reusableId that has matching levels is
     * evaluated with the quick-credential evaluator, and the method then returns. Otherwise, guest
     * entries are kept when their mapping id appears in a matching level whose reusable credential
     * id is "0" or empty. For example, entries 10 and 11 with matches (10, "0") and (11, "R5")
     * keep only 10. If nothing is kept, all entries are used. A quick credential falls back to
     * levels not scheduled for today, and then to a template download.
     */
    private void processAccess() {

        if (credentialType == 1) {
            if (AppUtils.isValidText(reusableId)) {
                AccessLevelDetails accessLevelDetails = new AccessLevelDetails();
                ArrayList<QuickCredentialMatchingAccessLevels> matchedAccessLevels = accessLevelDetails.getResuableCredAccessLevel(reusableId);
                if (!matchedAccessLevels.isEmpty()) {
                    List<AccessLevelDetails> accessLevels = new AccessLevelDetails().getAccessDetails(matchedAccessLevels, true);
                    evaluateAccessLevels(accessLevels);
                    return;
                }
            }
            List<AccessDetails> accessDetails = guest.getAccessDetails();
            ArrayList<GuestMatchingAccessLevels> guestMatchingAccessLevels = guest.getGuestMatchingAccessLevels();
            List<AccessDetails> matchedAccessDetails = new ArrayList<>();

            // A mapping id that appears in two matching levels adds the same entry twice.
            // Evaluation still picks a single entry, so the duplicate only costs an extra pass.
            for (AccessDetails details : accessDetails) {
                for (GuestMatchingAccessLevels guestMatchingAccessLevel : guestMatchingAccessLevels) {
                    if (details.getAccessDetailsMappingId() == guestMatchingAccessLevel.getAccessDetailsMappingId()) {
                        if ("0".equalsIgnoreCase(guestMatchingAccessLevel.getReusableCredentialId()) || TextUtils.isEmpty(guestMatchingAccessLevel.getReusableCredentialId())) {
                            matchedAccessDetails.add(details);
                        }

                    }
                }
            }

            if (matchedAccessDetails.size() == 0) {
                matchedAccessDetails.addAll(accessDetails);
            }

            evaluateAccessDetails(matchedAccessDetails);

        } else {
            ArrayList<QuickCredentialMatchingAccessLevels> quickCredentialMatchingAccessLevels = quickCredential.getQuickCredentialMatchingAccessLevels();
            if (quickCredentialMatchingAccessLevels.size() == 0) {
                ArrayList<QuickCredentialMatchingAccessLevels> accessDetailsOfQuickNotScheduledForToday = new AccessLevelDetails().getAccessDetailsOfQuickNotScheduledForToday(quickCredential.getAccessTemplateId());
                if (accessDetailsOfQuickNotScheduledForToday.size() == 0) {
                    // The dialog must exist before the download starts, because
                    // accessTemplateReceiver dismisses it without a null check.
                    loadingDialog = new LoadingDialog(ActScanSimpleView.this, "Please wait...");
                    new AccessLevelDetails().downloadAccessTemplate(ActScanSimpleView.this, null);
                } else {
                    List<AccessLevelDetails> accessLevels = new AccessLevelDetails().getAccessDetails(accessDetailsOfQuickNotScheduledForToday, true);
                    evaluateAccessLevels(accessLevels);
                }
            } else {
                List<AccessLevelDetails> accessLevels = new AccessLevelDetails().getAccessDetails(quickCredentialMatchingAccessLevels, true);

                // The mapping list can be non-empty while no level details are stored locally. In
                // that case the template is downloaded as well.
                if (accessLevels.size() == 0) {
                    loadingDialog = new LoadingDialog(ActScanSimpleView.this, "Please wait...");
                    new AccessLevelDetails().downloadAccessTemplate(ActScanSimpleView.this, null);
                } else {
                    evaluateAccessLevels(accessLevels);
                }
            }
        }
    }

    /**
     * The scan-again button is visible only for accounts whose module is GuestListPlus (compared
     * ignoring case) and whose selected_scanner_type is 0. If reading the preferences throws, the
     * button keeps its layout visibility.
     */
    private void updateScanAgainButton() {

        try {
            if (appPreferences.getString("account_module").equalsIgnoreCase("GuestListPlus")) {
                int scannerType = appPreferences.getInt("selected_scanner_type");
                if (scannerType == 0) {
                    scanAgainButton.setVisibility(View.VISIBLE);
                } else {
                    scanAgainButton.setVisibility(View.GONE);
                }

            } else {
                scanAgainButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts this credential's check-in and check-out rows by id only; no credential type is
     * passed. The badge is shown with the number when it is above 0 and hidden otherwise. For
     * example, a count of 3 shows "3".
     */
    private void updateCheckInCount() {

        try {

            Scans scans = new Scans();
            int count = 0;

            if (credentialType == 1) {
                count = scans.getCheckInOutCount(String.valueOf(guest.getGuestId()));
            } else {
                count = scans.getCheckInOutCount(String.valueOf(quickCredential.getCredentialId()));
            }

            if (count > 0) {
                if (checkInOutCountView.getVisibility() == View.GONE) {
                    checkInOutCountView.setVisibility(View.VISIBLE);
                }
                checkInOutCountView.setText(String.valueOf(count));
            } else {
                checkInOutCountView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    private void setClickListeners() {

        protocolIcon.setOnClickListener(this);
        checkInOutCountView.setOnClickListener(this);
        guestImage.setOnClickListener(this);
        checkInButton.setOnClickListener(this);
        checkOutButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        scanAgainButton.setOnClickListener(this);

    }

    /**
     * Show Access Granted Message and set colors of all UI elements accordingly
     */
    private void showAccessGranted() {

        getSupportActionBar().setTitle(this.getResources().getString(R.string.access_ganted));

        guestImage.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        borderOne.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        borderTwo.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        borderThree.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        nameTitleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        guestTypeTitleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        // The 5 dp stroke width is converted to pixels. This changes the frame's background
        // drawable in place.
        photoBorderDrawable.setStroke((int) AppUtils.dpToPx(getResources(), 5), ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));

    }

    /**
     * Show Access Denied Message and set colors of all UI elements accordingly
     */
    private void showAccessDenied() {

        getSupportActionBar().setTitle(this.getResources().getString(R.string.access_denied));

        guestImage.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        borderOne.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        borderTwo.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        borderThree.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        nameTitleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        guestTypeTitleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        photoBorderDrawable.setStroke((int) AppUtils.dpToPx(getResources(), 5), ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
    }

    /**
     * Evaluate access info of a guest
     */
    private void evaluateAccessDetails(List<AccessDetails> AccessdetailsList) {

        try {

            boolean accessAllowedOnEvent = false;
            boolean accessAllowedAtLocation = false;
            if (AccessdetailsList != null) {

                accessGranted = false;

                for (int a = 0; a < AccessdetailsList.size(); a++) {

                    // The field is reused as the loop cursor and is set back to the best match
                    // after the loop.
                    accessDetails = AccessdetailsList.get(a);
                    accessAllowedOnEvent = isAccessDetailsValid(accessDetails);

                    // Time rule: "1" passes outright, "2" passes when the current time falls
                    // inside one of the listed windows, and "3" passes when one of the entry's
                    // event markers is the active_marker_id preference. Any other value leaves the
                    // test failed.
                    switch (accessDetails.timeOfAccess) {
                        case "1":
                            accessGranted = true;
                            break;
                        case "2":
                            List<AccessDetailAccessTime> accessTimes = accessDetails.accessTimes;
                            if (accessTimes != null) {
                                for (AccessDetailAccessTime accessTime : accessTimes) {
                                    if (accessTime != null) {
                                        String accessStartTime = accessTime.getAccessStartTime();
                                        String accessEndTime = accessTime.getAccessEndTime();

                                        // Windows with a blank start or end are skipped. The loop
                                        // stops at the first window that contains the current
                                        // time, so with several windows the result is true if any
                                        // of them matches.
                                        if (AppUtils.isValidText(accessStartTime) && AppUtils.isValidText(accessEndTime)) {
                                            accessGranted = AppUtils.isDateInRange(accessStartTime, accessEndTime);
                                            if (accessGranted) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case "3":
                            List<AccessDetailEventMarker> eventMarkers = accessDetails.eventMarker;
                            if (eventMarkers != null && eventMarkers.size() > 0) {
                                for (AccessDetailEventMarker eventMarker : eventMarkers) {
                                    if (eventMarker != null) {
                                        Logger.log("markername,id", eventMarker.getMarkerId() + " " + eventMarker.getMarkerName());
                                        Logger.log("activated marker", appPreferences.getInt("active_marker_id") + "");
                                        if (eventMarker.getMarkerId() == appPreferences.getInt("active_marker_id")) {
                                            accessGranted = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Passes when any of the entry's access levels belongs to the current
                    // locationId. If the entry has no access levels, the flag keeps the value from
                    // the previous entry.
                    for (AccessDetailAccessLevels accessLevel : accessDetails.accessLevels) {
                        accessAllowedAtLocation = Locations.getAccessDetailsLocation(String.valueOf(accessLevel.getAccessLevelId()), appPreferences.getString("locationId"));
                        if (accessAllowedAtLocation)
                            break;
                    }

                    // Only this exit leaves accessGranted true after the loop, because every other
                    // pass resets it below.
                    if (accessAllowedOnEvent && accessAllowedAtLocation && accessGranted) {
                        accessGranted = true;
                        matchedAccessDetails = accessDetails;
                        break;
                    }
                    // Ranks partial matches, preferring event plus location over event plus time,
                    // over location plus time, and then any single test. For example, entry A
                    // passes only the event (score 4) and entry B passes location and time (score
                    // 5), so B is chosen but access is still denied.
                    int score = 0;
                    if (accessAllowedOnEvent && accessAllowedAtLocation) {
                        score = 7;
                    } else if (accessAllowedOnEvent && accessGranted) {
                        score = 6;
                    } else if (accessAllowedAtLocation && accessGranted) {
                        score = 5;
                    } else if (accessAllowedOnEvent) {
                        score = 4;
                    } else if (accessAllowedAtLocation) {
                        score = 3;
                    } else if (accessGranted) {
                        score = 2;
                    } else if (!accessAllowedOnEvent && !accessAllowedAtLocation && !accessGranted){
                        score = 1;
                    }

                    // Cleared so that a time match on a rejected entry cannot leak into the next
                    // entry or into the final verdict.
                    accessGranted = false;

                    if (score >= bestAccessScore) {
                        matchedAccessDetails = accessDetails;
                        bestAccessScore = score;
                    }
                }
            }

            if (matchedAccessDetails != null)
                accessDetails = matchedAccessDetails;


            // Scheduling is checked only for a guest and only when checkScheduledForToday is true.
            // Otherwise accessAllowed keeps its current value.
            if (guest != null && checkScheduledForToday) {
                accessAllowed = DbUtil.isGuestScheduledForToday(this, String.valueOf(guest.getGuestId()));
            }
            // Granting needs a full match, a guest due today and a passing schedule check. Sound
            // and vibration feedback play only when the screen was opened from a tag, meaning the
            // intent carries tagType.
            if (accessGranted && guest != null && guest.isDueToday() && accessAllowed) {
                showAccessGranted();
                if (getIntent().hasExtra("tagType")) {
                    AppUtils.playNotificationFeedback(this, appPreferences);
                }
            } else {
                accessGranted = false;
                showAccessDenied();
                if (getIntent().hasExtra("tagType")) {
                    AppUtils.logAndPlayNotificationFeedback(this, appPreferences);
                }
            }

            // A non-numeric numberOfEscort makes parseInt throw. The catch below then stops the
            // method, so neither displayGuestInfo nor setupToolbar runs.
            if (accessDetails != null) {
                if (AppUtils.isValidText(accessDetails.requiresEscort)) {
                    if ("1".equalsIgnoreCase(accessDetails.requiresEscort)) {
                        escortRequired = true;
                    }
                }
                if (AppUtils.isValidText(accessDetails.numberOfEscort)) {
                    escortCount = Integer.parseInt(accessDetails.numberOfEscort);
                } else {
                    escortCount = 0;
                }
            }

            // displayGuestInfo reads accessDetails.protocolToHandle, so the chosen entry must be
            // set first.
            displayGuestInfo();

            // Must come after the verdict and the chosen entry are final, because it may call
            // recordAutoScan, which saves both through saveScan.
            setupToolbar();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Check whether guest has access at the current event or not
     */
    private boolean isAccessDetailsValid(AccessDetails accessDetails) {
        String currentEventTypeId = appPreferences.getString("selected_event_type_id");
        if (appPreferences.getInt("selected_event_id") == -1) {
            currentEventTypeId = new EventTypes().get274Event();
        } else {
            if ("2".equalsIgnoreCase(accessDetails.accessPattern)) {
                for (AccessDetailSpecificDays accessPattern : accessDetails.specificDays) {
                    if ("2".equalsIgnoreCase(accessPattern.getSpecificDaysPattern())) {
                        if (accessPattern.getEventId().equalsIgnoreCase(String.valueOf(appPreferences.getInt("selected_event_id"))))
                            return true;
                    }
                }
            }
        }

        List<Integer> eventTypeIds = new ArrayList<>();
        if (accessDetails.eventType != null && accessDetails.eventType.size() > 0)
            for (AccessDetailEventType accessdetailEventType : accessDetails.eventType) {
                if (accessdetailEventType != null) {
                    // The ids are boxed so that contains compares by value with the Integer parsed
                    // below.
                    eventTypeIds.add(new Integer(accessdetailEventType.getEventTypeId()));
                }
            }
        return eventTypeIds.contains(Integer.parseInt(currentEventTypeId));
    }

    /**
     * Evaluate access info of a quick credential
     */
    private void evaluateAccessLevels(List<AccessLevelDetails> accessLevelDetailsList) {

        try {

            boolean accessAllowedOnEvent = false;
            boolean locationMatched = false;

            if (accessLevelDetailsList != null) {

                accessGranted = false;

                for (int a = 0; a < accessLevelDetailsList.size(); a++) {

                    accessLevelDetails = accessLevelDetailsList.get(a);
                    accessAllowedOnEvent = isAccessLevelValid(accessLevelDetails);

                    switch (accessLevelDetails.getTimeOfAccess()) {

                        case "1":
                            accessGranted = true;
                            break;

                        case "2":
                            List<AccessLevelDetailsAccessTimesMapping> accessTimes = accessLevelDetails.getAccessTimes();
                            if (accessTimes != null) {
                                for (AccessLevelDetailsAccessTimesMapping accessTime : accessTimes) {
                                    if (accessTime != null) {
                                        String accessStartTime = accessTime.getAccessStartTime();
                                        String accessEndTime = accessTime.getAccessEndTime();

                                        if (AppUtils.isValidText(accessStartTime) && AppUtils.isValidText(accessEndTime)) {
                                            accessGranted = AppUtils.isDateInRange(accessStartTime, accessEndTime);
                                            if (accessGranted) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case "3":
                            List<AccessLevelDetailsEventMarkersMapping> eventMarkers = accessLevelDetails.getEventMarker();
                            if (eventMarkers != null && eventMarkers.size() > 0) {
                                for (AccessLevelDetailsEventMarkersMapping eventMarker : eventMarkers) {
                                    if (eventMarker != null) {
                                        if (eventMarker.getMarkerId() == appPreferences.getInt("active_marker_id")) {
                                            accessGranted = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Checks one id per level, whereas the guest evaluator scans a list of access
                    // levels.
                    locationMatched = Locations.getAccessDetailsLocation(String.valueOf(accessLevelDetails.getAccessLevelId()), appPreferences.getString("locationId"));
                    if (accessAllowedOnEvent && locationMatched && accessGranted) {
                        accessGranted = true;
                        matchedAccessLevel = accessLevelDetails;
                        break;
                    }
                    int score = 0;
                    if (accessAllowedOnEvent && locationMatched) {
                        // Same ranking as the guest evaluator. A pass with event and location but
                        // no time match scores 7 and becomes the shown level, but access is still
                        // denied.
                        score = 7;
                    } else if (accessAllowedOnEvent && accessGranted) {
                        score = 6;
                    } else if (locationMatched && accessGranted) {
                        score = 5;
                    } else if (accessAllowedOnEvent) {
                        score = 4;
                    } else if (locationMatched) {
                        score = 3;
                    } else if (accessGranted) {
                        score = 2;
                    } else if (!accessAllowedOnEvent && !locationMatched && !accessGranted){
                        score = 1;
                    }

                    accessGranted = false;

                    if (score >= bestAccessScore) {
                        matchedAccessLevel = accessLevelDetails;
                        bestAccessScore = score;
                    }

                }
            }

            if(matchedAccessLevel != null){
                accessLevelDetails = matchedAccessLevel;
            }

            // The quick-credential schedule takes precedence. The guest schedule is used only on
            // the reusable-tag path, where quickCredential is null.
            if (quickCredential != null && checkScheduledForToday) {
                accessAllowed = DbUtil.isQuickCredentialScheduledForToday(this, String.valueOf(quickCredential.getCredentialId()));
            } else if (guest != null && checkScheduledForToday) {
                accessAllowed = DbUtil.isGuestScheduledForToday(this, String.valueOf(guest.getGuestId()));
            }

            // Access is granted only if the entry matched and the schedule allowed it, and
            // additionally either the reusable id is empty and the quick credential is due today,
            // or the reusable id is present. For example, a reusable tag that matches but is not
            // scheduled today is denied. Unlike the guest path, feedback plays on every
            // evaluation.
            if (((accessGranted && TextUtils.isEmpty(reusableId)
                    && quickCredential != null && quickCredential.isDueToday())
                    || (accessGranted && !TextUtils.isEmpty(reusableId))) && accessAllowed) {
                showAccessGranted();

                AppUtils.playNotificationFeedback(this, appPreferences);
            } else {
                accessGranted = false;
                showAccessDenied();

                AppUtils.logAndPlayNotificationFeedback(this, appPreferences);
            }
            if (accessLevelDetails != null) {
                String requiresEscort = accessLevelDetails.getRequiresEscort();
                if (AppUtils.isValidText(requiresEscort)) {
                    if ("1".equalsIgnoreCase(requiresEscort)) {
                        escortRequired = true;
                    }
                }
                if (AppUtils.isValidText(accessLevelDetails.getNumberOfEscort())) {
                    escortCount = Integer.parseInt(accessLevelDetails.getNumberOfEscort());
                } else {
                    escortCount = 0;
                }
            }

            // On the reusable-tag path credentialType is 1, so displayGuestInfo, saveScan and
            // buildScanAccessLevels read accessDetails. This copies the chosen level's fields into
            // a fresh AccessDetails for them.
            if (AppUtils.isValidText(reusableId)) {
                accessDetails = new AccessDetails();
                accessDetails.protocolToHandle = accessLevelDetails.getProtocolToHandle();
                accessDetails.requiresEscort = accessLevelDetails.getRequiresEscort();
                accessDetails.numberOfEscort = accessLevelDetails.getNumberOfEscort();
                accessDetails.guest = accessLevelDetails.getGuest();
                accessDetails.accessLevels = buildAccessLevelMappings();
                accessDetails.credential = accessLevelDetails.getCredential();
            }
            displayGuestInfo();
            setupToolbar();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the chosen level's mappings into the guest-side access level type. Ids arrive as
     * strings, so a non-numeric id makes parseInt throw.
     */
    private ArrayList<AccessDetailAccessLevels> buildAccessLevelMappings() {
        ArrayList<AccessDetailAccessLevels> accessLevels = new ArrayList<>();
        ArrayList<AccessLevelDetailsAccessLevelsMapping> mappings = accessLevelDetails.getAccessLevels();
        for (AccessLevelDetailsAccessLevelsMapping map : mappings) {
            AccessDetailAccessLevels levels = new AccessDetailAccessLevels();
            levels.setAccessLevelId(Integer.parseInt(map.getAccessLevelId()));
            levels.setAccessLevelName(map.getAccessLevelName());
            accessLevels.add(levels);
        }
        return accessLevels;
    }

    /**
     * Display basic info of guest
     */
    private void displayGuestInfo() {

        String guestName = "";
        String guestTypeName = "";

        if (credentialType == 1) {

            if (!TextUtils.isEmpty(guest.getPhoto())) {
                String resultUrl = "https://media-api.example" + getString(R.string.url_media_path) +
                        appPreferences.getString("account_id") + getString(R.string.url_guest_image_path);
                AppUtils.loadAvatar(guest.getPhoto(), guestImage, this, resultUrl, getString(R.string.sdcard_dir_name_credentials_images));
            } else {
                guestImage.setImageResource(R.drawable.ic_avatar_blue_svg);
            }
            guestName = guest.getFirstName() + " " + guest.getLastName();
            guestTypeName = guest.getGuestType();
            protocolToHandle = accessDetails.protocolToHandle;

        } else {
            guestImage.setImageResource(R.drawable.ic_avatar_blue_svg);
            guestName = quickCredential.getCredentialName();
            protocolToHandle = accessLevelDetails.getProtocolToHandle();
        }

        if (!escortRequired) {
            // INVISIBLE keeps the label's space in the layout, whereas the protocol icon below is
            // removed with GONE.
            escortRequiredView.setVisibility(View.INVISIBLE);
        }

        if (!AppUtils.isValidText(protocolToHandle)) {
            protocolIcon.setVisibility(View.GONE);
        }
        nameView.setText(guestName);
        guestTypeView.setText(guestTypeName);
    }

    /**
     * Save scan record in Db
     *
     * @param status
     */
    private void saveScan(int status) {

        List<Scan> scans = new ArrayList<>();
        Map<String, String> credentialValues = new HashMap<>();

        if (credentialType == 1) {
            credentialValues.put("AccountId", "" + guest.getAccountId());
            credentialValues.put("CredentialId", "" + guest.getGuestId());
            credentialValues.put("FirstName", guest.getFirstName());
            credentialValues.put("LastName", guest.getLastName());
            credentialValues.put("GuestTypeId", guest.getGuestTypeId());
            credentialValues.put("GuestType", guest.getGuestType());
            credentialValues.put("GuestOf", guest.getGuestOf());
            credentialValues.put("CellPhone", guest.getCellPhone());
            credentialValues.put("Email", guest.getEmail());
            credentialValues.put("CredentialType", "1");
            credentialValues.put("Affiliation", guest.getAffiliation());
            credentialValues.put("RequiresEscort", accessDetails.requiresEscort);
            credentialValues.put("CanEscort", accessDetails.numberOfEscort);
            credentialValues.put("GuestAccessMethod", accessDetails.getGuestAccess());
        } else {
            credentialValues.put("AccountId", "" + quickCredential.getAccountId());
            credentialValues.put("CredentialId", "" + quickCredential.getCredentialId());
            credentialValues.put("FirstName", quickCredential.getCredentialName());
            credentialValues.put("LastName", "");
            credentialValues.put("GuestTypeId", "");
            credentialValues.put("GuestType", "");
            credentialValues.put("GuestOf", "");
            credentialValues.put("CellPhone", "");
            credentialValues.put("Email", "");
            credentialValues.put("CredentialType", "2");
            credentialValues.put("Affiliation", "");
            credentialValues.put("RequiresEscort", accessLevelDetails.getRequiresEscort());
            credentialValues.put("CanEscort", accessLevelDetails.getNumberOfEscort());
            credentialValues.put("GuestAccessMethod", accessLevelDetails.getGuestAccess());
        }

        if (TextUtils.isEmpty(scan.getNotes())) {
            credentialValues.put("Notes", "");
        } else {
            credentialValues.put("Notes", scan.getNotes());
        }

        if (TextUtils.isEmpty(scan.getCheckOutNotes())) {
            credentialValues.put("CheckOutNotes", "");
        } else {
            credentialValues.put("CheckOutNotes", scan.getCheckOutNotes());
        }

        scan.setmAccessLevels(buildScanAccessLevels());
        // Replaces the field with the returned record, so later code, including the row id set
        // below, acts on the new object.
        scan = scan.setScanListRecord(credentialValues, appPreferences, this);
        if (AppUtils.isNetworkAvailable(this)) {
            scan.setDeviceStatusOnScan("online");
        } else {
            scan.setDeviceStatusOnScan("offline");
        }
        scans.add(scan);
        // This local Scans object shadows the scan field. From here on, this.scan refers to the
        // record being saved.
        Scans scan = new Scans();
        scan.setScans(scans);
        insertedDbId = scan.insertIntoDb();
        this.scan.setInsertDbId(insertedDbId);
        if (status == 2) {
            Toast.makeText(this, getString(R.string.message_guest_checked_in), Toast.LENGTH_LONG).show();
        } else if (status == 3) {
            Toast.makeText(this, getString(R.string.message_guest_checked_out), Toast.LENGTH_LONG).show();
        }
        // Runs after the insert, so the uploader can pick up the row just written.
        logCheckInEvent(this.scan.getCredentialType(), this.scan.getCredentialId());
    }

    /**
     * Guests, including reusable tags through the AccessDetails built in evaluateAccessLevels,
     * take their levels from accessDetails. Quick credentials take them from accessLevelDetails.
     * Ids are stored as strings in both cases.
     */
    private List<ScanAccessLevel> buildScanAccessLevels() {
        List<ScanAccessLevel> scanAccessLevels = new ArrayList<>();
        if (credentialType == 1) {
            for (AccessDetailAccessLevels accessLevels : accessDetails.accessLevels) {
                ScanAccessLevel level = new ScanAccessLevel();
                level.setAccessLevelId(String.valueOf(accessLevels.getAccessLevelId()));
                level.setAccessLevelName(accessLevels.getAccessLevelName());
                scanAccessLevels.add(level);
            }
        } else {
            for (AccessLevelDetailsAccessLevelsMapping accessLevels : accessLevelDetails.getAccessLevels()) {
                ScanAccessLevel level = new ScanAccessLevel();
                level.setAccessLevelId(String.valueOf(accessLevels.getAccessLevelId()));
                level.setAccessLevelName(accessLevels.getAccessLevelName());
                scanAccessLevels.add(level);
            }
        }
        return scanAccessLevels;
    }


    /**
     * Save check out record in Db
     *
     * @param checkOutTime
     * @param accessType
     * @param guestScanStatus
     */
    private void checkOutGuest(String checkOutTime, int accessType, int guestScanStatus) {

        List<Scan> scans = new ArrayList<>();
        if (AppUtils.isNetworkAvailable(this)) {
            scan.setDeviceStatusOnScan("online");
        } else {
            scan.setDeviceStatusOnScan("offline");
        }
        scans.add(scan);
        // Shadows the scan field as in saveScan. this.scan still supplies the notes and the
        // credential ids.
        Scans scan = new Scans();
        scan.setScans(scans);
        scan.insertCheckInOut("check_out_time",
                checkOutTime,
                accessType,
                guestScanStatus,
                this.scan.getNotes(),
                this.scan.getCheckOutNotes(),
                this.scan.getDeviceStatusOnScan());

        Toast.makeText(this, getString(R.string.message_guest_checked_out), Toast.LENGTH_LONG).show();
        finish();
        logCheckInEvent(this.scan.getCredentialType(), this.scan.getCredentialId());
    }

    /**
     * Save check in record in Db
     */
    private void checkInGuest() {

        List<Scan> scans = new ArrayList<>();
        if (AppUtils.isNetworkAvailable(this)) {
            scan.setDeviceStatusOnScan("online");
        } else {
            scan.setDeviceStatusOnScan("offline");
        }
        scans.add(scan);
        Scans scan = new Scans();
        scan.setScans(scans);
        scan.insertCheckInOut("check_in_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                2,
                2,
                this.scan.getNotes(),
                this.scan.getCheckOutNotes(),
                this.scan.getDeviceStatusOnScan());

        Toast.makeText(this, getString(R.string.message_guest_checked_in), Toast.LENGTH_LONG).show();
        finish();
        logCheckInEvent(this.scan.getCredentialType(), this.scan.getCredentialId());
    }


    /**
     * Check whether quick credential has access at the current event or not
     */
    private boolean isAccessLevelValid(AccessLevelDetails accessLevelDetails) {
        // check for event match
        String currentEventTypeId = appPreferences.getString("selected_event_type_id");
        if (appPreferences.getInt("selected_event_id") == -1) {
            currentEventTypeId = new EventTypes().get274Event();
        } else {
            if ("2".equalsIgnoreCase(accessLevelDetails.getAccessPattern())) {
                for (AccessLevelDetailsSpecificDaysMapping accessPattern : accessLevelDetails.getSpecificDays()) {
                    if ("2".equalsIgnoreCase(accessPattern.getSpecificDaysPattern())) {
                        if (accessPattern.getEventId().equalsIgnoreCase(String.valueOf(appPreferences.getInt("selected_event_id"))))
                            return true;
                    }
                }
            }
        }
        List<Integer> eventTypeIds = new ArrayList<>();
        if (accessLevelDetails.getEventType() != null && accessLevelDetails.getEventType().size() > 0)
            for (AccessLevelDetailsEventTypesMapping accessdetailEventType : accessLevelDetails.getEventType()) {
                if (accessdetailEventType != null) {
                    eventTypeIds.add(new Integer(accessdetailEventType.getEventTypeId()));
                }
            }
        return eventTypeIds.contains(Integer.parseInt(currentEventTypeId));
    }

    /**
     * The menu is only inflated when escortCount is above 0. Its action view shows the count as a
     * "+N" badge; for example, a count of 2 gives "+2". The empty listener consumes taps on the
     * badge.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (escortCount > 0) {
            getMenuInflater().inflate(R.menu.access_granted_menu, menu);
            MenuItem notification = menu.findItem(R.id.actionbar_item);
            MenuItemCompat.setActionView(notification, R.layout.notification_update_count_layout);
            RelativeLayout layout = (RelativeLayout) MenuItemCompat.getActionView(notification);
            TextView notification_count_1 = (TextView) layout.findViewById(R.id.badge_notification_1);
            notification_count_1.setText("+" + escortCount);

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });
            Logger.log("on create op menu", "on create op menu");
        }
        return true;
    }

    /**
     * The up button records any pending automatic scan through autoCheckOut before closing, in the
     * same way as the close button and back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                autoCheckOut();
                finish();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Clicks arriving within 2000 ms of the last accepted click are dropped. For example, taps at
     * 10,000 ms and 11,500 ms of uptime run only the first. elapsedRealtime is not affected by
     * changes to the wall clock.
     */
    @Override
    public void onClick(View view) {

        try{
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (view.getId()){

                // Only guests carry a photo name. The image is looked for in the app's external
                // files folder, downloaded when the device is online, or replaced by a message
                // when it is offline.
                case R.id.circleImageViewScan:
                    String fileName = "";
                    if (credentialType == 1) {
                        fileName = guest.getPhoto();
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        AppUtils.showMessage(ActScanSimpleView.this, getResources().getString(R.string.app_name), getResources().getString(R.string.no_profile_pic));
                    } else {
                        fileName = getExternalFilesDir(null) + "/" + getString(R.string.sdcard_dir_name_credentials_images) + "/" + fileName;
                        File file = new File(fileName);
                        if (file.exists()) {
                            openFullScreenPhoto();
                        } else {
                            if (AppUtils.isNetworkAvailable(this)) {
                                downloadGuestPhoto();
                            } else {
                                AppUtils.showMessage(ActScanSimpleView.this, getResources().getString(R.string.app_name), getResources().getString(R.string.connection_error_internet));
                            }
                        }
                    }
                    break;

                case R.id.protocol_to_handle_img:
                    AppUtils.showMessage(this, getString(R.string.protocol_to_handle_title), protocolToHandle);
                    break;

                // Both kinds of credential pass their id under the same "guestId" key.
                case R.id.check_in_out_count:
                    Intent intent = new Intent(this, ActCheckInOut.class);
                    if (credentialType == 1)
                        intent.putExtra("guestId", String.valueOf(guest.getGuestId()));

                    else
                        intent.putExtra("guestId", String.valueOf(quickCredential.getCredentialId()));

                    startActivity(intent);
                    break;

                // Check-in is offered only after a granted evaluation. A denied credential gets a
                // message instead of the confirmation dialog.
                case R.id.btn_check_in:
                    if (accessGranted) {
                        confirmAction(2, getString(R.string.message_check_in_confirm));
                    } else {
                        showMessage(getString(R.string.message_check_in_denied));
                    }
                    break;

                // More than one open check-in across locations sends the list to the multi
                // check-out screen, whose RESULT_OK closes this one. Zero or one open check-ins go
                // straight to confirmation.
                case R.id.btn_check_out:
                    if (checkInOutScans.size() > 1) {
                        Intent intentMulti = new Intent(ActScanSimpleView.this, ActMultiCheckOut.class);
                        intentMulti.putExtra("scanArray", checkInOutScans);
                        startActivityForResult(intentMulti, checkOutRequestCode);
                        Logger.log("ActScanSimpleView", checkInOutScans.toString());
                    } else {
                        confirmAction(3, getString(R.string.message_check_out_confirm));
                    }
                    break;

                case R.id.btn_scan_again:
                    checkCameraPermission();
                    break;

                // autoCheckOut must run before finish, because it may save a scan that depends on
                // this screen's state.
                case R.id.btn_close:
                    autoCheckOut();
                    this.finish();
                    break;

                default:
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Check in and Check out guest
     *
     * @param PrefAction
     * @param message
     */
    private void confirmAction(final int PrefAction, String message) {

        new CheckInOutDialog(this, message, new CheckInOutDialog.CheckInOutListener() {
            @Override
            public void onConfirm(Dialog dialog, String checkInoutNotes) {

                String notes = "";

                // Cleared on every confirmation, so check-out notes from an earlier attempt are
                // not carried over into this save.
                scan.setCheckOutNotes("");
                if (TextUtils.isEmpty(scan.getNotes())) {
                    notes = "";
                } else {
                    notes = scan.getNotes();
                }
                scan.setNotes(notes);

                switch (PrefAction) {
                    case 2:

                        if (TextUtils.isEmpty(checkInoutNotes)) {
                            checkInoutNotes = "";
                        }
                        scan.setNotes(checkInoutNotes);

                        break;

                    case 3:

                        // Without a check-in here, scan stays the current record, whose check-in
                        // time is empty. That sends finishAction to its standalone check-out
                        // branch.
                        if (firstCheckIn != null)
                            scan = firstCheckIn;

                        if (!TextUtils.isEmpty(checkInoutNotes)) {
                            scan.setCheckOutNotes(checkInoutNotes);
                        }
                        break;
                    default:
                        break;
                }

                finishAction(PrefAction);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Check in and Check out with values depending upon Module
     *
     * @param PrefAction
     */
    private void finishAction(int PrefAction) {

        switch (PrefAction) {

            case 2:
                if (appPreferences.getString("account_module").equalsIgnoreCase("GuestList")) {
                    scan.setAccessType(accessGranted ? String.valueOf(1) : String.valueOf(0));
                    scan.setScanDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    scan.setCheckInTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    scan.setCheckOutTime("");
                    scan.setScanStatus(String.valueOf(2));
                    scan.setGuestScanStatus(String.valueOf(2));
                    saveScan(2);
                } else {
                    checkInGuest();
                }
                finish();
                break;

            case 3:
                if (AppUtils.isValidText(scan.getCheckInTime())) {
                    checkOutGuest(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), 3, 3);
                } else {
                    if (appPreferences.getString("account_module").equals("GuestList")) {
                        scan.setAccessType(accessGranted ? String.valueOf(1) : String.valueOf(0));
                        scan.setScanDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                        scan.setCheckInTime("");
                        scan.setCheckOutTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                        scan.setScanStatus(String.valueOf(2));
                        scan.setGuestScanStatus(String.valueOf(3));
                        saveScan(3);
                    } else {
                        checkOutGuest(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), accessGranted ? 2 : 1, 3);
                    }
                }

                finish();
                break;
            default:
                break;
        }
    }


    /**
     * The upload is queued on the shared worker pool before the check-in status is updated.
     * Credential codes or ids that are not numeric make valueOf throw, and that error is caught
     * after the upload has already been queued.
     */
    private void logCheckInEvent(String credentialType, String credentialId) {


        try {

            (TaskExecutor.getInstance().workerPool).execute(new ScanUploader(ActScanSimpleView.this));

            DbUtil.updateCheckInStatus(Integer.valueOf(credentialType), Long.valueOf(credentialId));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Records a plain scan with no check-in or check-out times: access type "1" or "0", scan
     * status "0" when granted or "1" when denied, and guest scan status "1". saveScan(1) writes it
     * without a toast.
     */
    private void recordAutoScan() {
        scan.setAccessType(accessGranted ? String.valueOf(1) : String.valueOf(0));
        scan.setScanDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        scan.setCheckInTime("");
        scan.setCheckOutTime("");
        scan.setScanStatus(accessGranted ? String.valueOf(0) : String.valueOf(1));
        scan.setGuestScanStatus(String.valueOf(1));
        saveScan(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accessTemplateReceiver);
    }

    private void showMessage(String message) {
        new AlertMessageDialog(this, message, this.getString(R.string.app_name));
    }

    /**
     * Runtime permission is requested only on Marshmallow and later. Older devices scan
     * immediately, since the permission was granted at install.
     */
    private void checkCameraPermission() {

        if (AppUtils.isMarshmallowOrLater()) {

            if (!AppUtils.hasPermission(getApplicationContext(), Manifest.permission.CAMERA)) {
                AppUtils.requestPermission(this, Manifest.permission.CAMERA, cameraPermissionRequestCode);
            } else {
                startQrScan();
            }
        } else {
            startQrScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // A denial shows the settings message only when no rationale should be shown, which is
            // the case after the user has turned off further prompts. Otherwise nothing happens,
            // and tapping scan-again asks again.
            case cameraPermissionRequestCode:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (AppUtils.isMarshmallowOrLater()) {
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            AppUtils.showMessage(this, getString(R.string.app_name), getString(R.string.label_permission_camera_status));
                        }
                    }

                } else {
                    startQrScan();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Scans every barcode format with camera 0, no beep, locked orientation and no barcode image.
     * The result returns through onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    private void startQrScan() {

        // Start scanning
        IntentIntegrator scanner = new IntentIntegrator(this);
        scanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanner.setPrompt(getString(R.string.app_name));
        scanner.setCameraId(0);
        scanner.setBeepEnabled(false);
        scanner.setOrientationLocked(true);
        scanner.setBarcodeImageEnabled(false);
        scanner.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("frag scan on activity result", "");
        switch (requestCode) {
            // A non-empty scanned value is handed to DbUtil.validateTagAndPerformAction, which
            // decides what to open next. This screen stays in place.
            case IntentIntegrator.REQUEST_CODE:

                // Save scanned id into db
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null) {
                    String valueSacnned = scanResult.getContents();
                    if (isNonEmpty(valueSacnned)) {
                        DbUtil.validateTagAndPerformAction(this, valueSacnned, null, true);
                    }
                }
                break;
            // Any result other than RESULT_OK keeps this screen open, and onStart reloads the
            // check-in history when it returns.
            case checkOutRequestCode:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for both null and the empty string, since a cancelled scan yields no contents.
     */
    private boolean isNonEmpty(String valueSacnned) {

        return !(valueSacnned == null || valueSacnned.equals(""));
    }

    /**
     * Handles the end of the template download started in processAccess; only the quick-credential
     * path starts it, so quickCredential and loadingDialog are set. STATUS 1 re-reads the matching
     * levels, falls back to the levels not scheduled for today, and evaluates them. Missing extras
     * or any other status show a toast and close the screen.
     */
    BroadcastReceiver accessTemplateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadingDialog.dismissAndEnable();

            if (intent.getExtras() != null && intent.getExtras().containsKey("STATUS") && (intent.getIntExtra("STATUS", 0) == 1)) {

                ArrayList<QuickCredentialMatchingAccessLevels> accessDetailsOfQuickNotScheduledForToday = quickCredential.getQuickCredentialMatchingAccessLevels();
                if (accessDetailsOfQuickNotScheduledForToday.size() == 0) {
                    accessDetailsOfQuickNotScheduledForToday = new AccessLevelDetails().getAccessDetailsOfQuickNotScheduledForToday(quickCredential.getAccessTemplateId());
                }
                List<AccessLevelDetails> accessLevels = new AccessLevelDetails().getAccessDetails(accessDetailsOfQuickNotScheduledForToday, true);
                evaluateAccessLevels(accessLevels);

            } else {

                Toast.makeText(ActScanSimpleView.this, "Unable to load details", Toast.LENGTH_SHORT).show();
                ActScanSimpleView.this.finish();
            }
        }
    };

    /**
     * Uses the guest's CDN URL when present, naming the file after the text that follows
     * "UserImages"; the +10 skips that word. For example, ".../UserImages/abc.jpg" gives
     * "/abc.jpg", and if the word is absent, indexOf returns -1 and the name starts at index 9.
     * Without a CDN URL, the photo name is appended to a media path built from string resources
     * and account_id. On success the photo opens full screen; on failure a message is shown.
     */
    private void downloadGuestPhoto() {

        try {
            File folder = new File(getApplicationContext().getExternalFilesDir(null), getString(R.string.sdcard_dir_name_credentials_images));

            if (guest != null) {
                if (AppUtils.isValidText(guest.getPhoto())) {
                    String fileName = "";
                    String urlPath = "";

                    if (AppUtils.isValidText(guest.getCDNURL())) {
                        int index = guest.getCDNURL().indexOf("UserImages") + 10;
                        fileName = guest.getCDNURL().substring(index, guest.getCDNURL().length());
                        urlPath = guest.getCDNURL();
                    } else if (AppUtils.isValidText(guest.getPhoto())) {
                        fileName = guest.getPhoto();
                        urlPath = "https://media-web.example" + getString(R.string.url_media_path) +
                                appPreferences.getString("account_id") + getString(R.string.url_guest_image_path) + fileName;
                    } else {
                        return;
                    }

                    URL url = new URL(urlPath);

                    ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this, url, fileName, new ImageDownloadTask.ImageListener() {
                        @Override
                        public void onSuccess(String path) {
                            openFullScreenPhoto();
                        }

                        @Override
                        public void onFailure() {
                            AppUtils.showMessage(ActScanSimpleView.this, getResources().getString(R.string.app_name), getResources().getString(R.string.image_not_available));
                        }
                    }, folder);

                    imageDownloadTask.execute(new String[0]);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes only the photo name. The full-screen activity is expected to find the file in the
     * folder that downloadGuestPhoto and loadAvatar use.
     */
    private void openFullScreenPhoto() {
        Intent intent = new Intent(this, ActFullScreenImage.class);
        intent.putExtra("imageName", guest.getPhoto());
        startActivity(intent);
    }


    /**
     * super.onBackPressed finishes the activity, but autoCheckOut still runs afterwards in this
     * call.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        autoCheckOut();
    }


    /**
     * For accounts whose module is GuestListPlus (ignoring case), records an automatic scan as
     * soon as evaluation ends, but only when there is no check-in at this location or access was
     * granted. With a check-in and a denial, recording waits for autoCheckOut. Any other module
     * records nothing here.
     */
    public void setupToolbar() {
        if (appPreferences.getString("account_module").equalsIgnoreCase("GuestListPlus")) {
            if (firstCheckIn == null || accessGranted) {
                recordAutoScan();
            }
        }
    }

    /**
     * Handles the one case setupToolbar leaves open: on a GuestListPlus account, a denied
     * credential that already has a check-in here gets its scan recorded when the user leaves
     * through close, up or back. Leaving through a confirmed check-in or check-out does not call
     * this.
     */
    public void autoCheckOut() {
        if (appPreferences.getString("account_module").equalsIgnoreCase("GuestListPlus")) {
            if (firstCheckIn != null) {
                if (!accessGranted) {
                    recordAutoScan();
                }
            }
        }
    }
}
