/*
 * Shows the outcome of one credential scan and records it. The credential is either a guest or a
 * quick credential, loaded by id from the intent. onCreate reads the extras, loads the earlier
 * check-ins for this credential and location, and inflates the screen. It then evaluates the
 * credential's access entries against the selected event, this device's location and the current
 * time or active event marker. The evaluation colours the screen green or red, fills the detail
 * rows, and ends in setupToolbar, which may write a scan-only row at once. Quick credentials
 * without local level data wait for a template download broadcast that re-runs the evaluation. The
 * check-in, check-out and close actions write rows to the scans table, and logScanEvent queues an
 * upload.
 */
package com.zenrano.guestlist.activites;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * The evaluation methods set the match state held in the fields below. showScanDetails, the colour
 * methods and the save methods read it, so evaluation must finish before any of them are used.
 */
public class ActScanDetailView extends ActBase implements View.OnClickListener {

    /**
     * Set only when the guestType extra is "guest". In that case quickCredential stays null, and
     * the reverse holds for the other branch.
     */
    private Guest guest;
    private QuickCredential quickCredential;
    /**
     * The row being built for this screen. confirmAction can replace it with firstScan, and
     * saveScan replaces it with the record returned by setScanListRecord.
     */
    private Scan currentScan = new Scan();
    /**
     * Holds the per-guest entry being tested during evaluateAccessDetails. Afterwards it holds the
     * best match. For reusable cards, evaluateAccessLevels synthesises it so that saveScan and
     * showScanDetails can read the same fields.
     */
    private AccessDetails currentAccessDetails;
    /**
     * Holds the access level being tested during evaluateAccessLevels. Afterwards it holds the
     * best match. This is the level path used for quick credentials and reusable cards.
     */
    private AccessLevelDetails currentAccessLevel;
    /**
     * True only when one entry passed the event, location and time checks together. A false value
     * also covers a failed due-today check or a failed schedule check. It gates the check-in
     * button and decides when a scan-only row is recorded.
     */
    private boolean accessGranted;
    /**
     * Best partial match so far, replaced whenever an entry scores at least accessScore.
     */
    private AccessDetails matchedAccessDetails = null;
    private AccessLevelDetails matchedAccessLevel = null;
    /**
     * Filled by the check methods only on a match. getAccessTimeText and getLevelAccessTimeText
     * show these single values instead of the full list when access was granted.
     */
    private AccessDetailEventMarker matchedEventMarker;
    private AccessDetailAccessTime matchedAccessTime;
    private AccessLevelDetailsAccessTimesMapping matchedLevelAccessTime;
    private AccessLevelDetailsEventMarkersMapping matchedLevelEventMarker;
    /**
     * Comes from the intent. When true, evaluation also asks DbUtil whether the credential is
     * scheduled for today, and a negative answer clears accessAllowed.
     */
    private boolean checkScheduledForToday;
    /**
     * Set to 1 for guests and 0 for quick credentials. The scan queries map these to
     * credential_type 1 and 2.
     */
    private int guestType;
    /**
     * The earliest non-deleted row with guest scan status 2 for this credential at this device's
     * location, ordered by scan_id. A check-out updates this row, and it decides when a scan-only
     * row is recorded.
     */
    private Scan firstScan;
    /**
     * Filled from the chosen entry's escort fields. requiresEscort controls the escort label.
     * escortCount above zero adds a "+N" badge to the options menu.
     */
    private boolean requiresEscort;
    private int escortCount;
    /**
     * Score of the best failed entry, from 1 to 7, naming which checks passed. It stays 0 when no
     * entry was scored. applyDeniedColors reads it to mark the failed rows.
     */
    private int accessScore;
    private TextView nameText;
    private TextView guestTypeText;
    private TextView eventTypeDesc;
    private TextView accessLevelDesc;
    private TextView accessTimesDesc;
    private TextView accessDatesDesc;
    private TextView checkInOutCountBadge;
    /**
     * Each of the five detail rows has the same child ids. The title, description, denied marker
     * and border fields below are therefore looked up inside their own row layout.
     */
    private LinearLayout eventTypeLayout;
    private TextView eventTypeTitle;
    private View eventTypeDeniedView;
    private View eventTypeBorder;
    private LinearLayout accessLevelLayout;
    private TextView accessLevelTitle;
    private View accessLevelDeniedView;
    private View accessLevelBorder;
    private LinearLayout accessTimesLayout;
    private TextView accessTimesTitle;
    private View accessTimesDeniedView;
    private View accessTimesBorder;
    private LinearLayout accessDatesLayout;
    private TextView accessDatesTitle;
    private View accessDatesDeniedView;
    private View accessDatesBorder;
    private LinearLayout notesLayout;
    private TextView notesTitle;
    private TextView notesDesc;
    private View notesDeniedView;
    private View notesBorder;
    private Button checkInButton;
    private Button checkOutButton;
    private Button closeButton;
    private Button scanAgainButton;
    private TextView nameTitle;
    private TextView guestTypeTitle;
    private GradientDrawable photoFrameBackground;
    private View border1View;
    private View border2View;
    private View border3View;
    private CircleImageView photoView;
    private FrameLayout photoFrame;
    private ImageView protocolImage;
    private TextView checkInOutCountLabel;
    private TextView escortRequiredView;
    /**
     * Request code for the runtime camera permission, matched again in onRequestPermissionsResult.
     */
    private final int cameraPermissionCode = 199;
    /**
     * Request code for the multi check-out screen. An OK result from it closes this screen.
     */
    private final int multiCheckOutRequestCode = 333;
    /**
     * In listing mode the check methods append to these buffers as " start - end," or " name,".
     * The text getters then strip the trailing comma.
     */
    private StringBuilder accessTimesText = new StringBuilder();
    private StringBuilder eventMarkersText = new StringBuilder();
    /**
     * Filled by showScanDetails. An empty value hides the protocol icon, and clicking the icon
     * shows this text.
     */
    private String protocolToHandle = "";
    /**
     * Non-empty only for a guest scanned with a reusable card (tagType 1). It switches the guest
     * to the access-level path. loadAccessLevels clears it when the card has no matching levels.
     */
    private String reusableId = "";
    private long insertedDbId;
    /**
     * Every non-deleted row with guest scan status 2 for this credential at any location, ordered
     * by check_in_time. More than one entry sends check-out to the multi check-out screen.
     */
    private ArrayList<Scan> checkInsList;
    /**
     * Collected by the build access-level name methods while the detail text is built. saveScan
     * attaches the list to the scan when it is non-empty.
     */
    private ArrayList<ScanAccessLevel> accessLevels = new ArrayList<>();
    /**
     * Time of the last accepted click, on the elapsedRealtime clock, used for the 2-second click
     * guard.
     */
    private long lastClickTime = 0;
    /**
     * Created only when loadAccessLevels starts a template download. The receiver dismisses it
     * when the result arrives.
     */
    private LoadingDialog loadingDialog;
    /**
     * Starts true and becomes false only when checkScheduledForToday is set and DbUtil reports
     * that the credential is not scheduled today. It blocks a grant and marks the dates row red.
     */
    boolean accessAllowed=true;

    // Reloads the quick credential access levels once the access template download finishes
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for the ACCESS_TEMPLATE_DATA action, which
            // loadAccessLevels triggers together with this dialog.
            loadingDialog.dismissAndEnable();
            // A STATUS extra of 1 means the download succeeded. A missing extra, or any other
            // value, is treated as failure.
            if (intent.getExtras() != null && intent.getExtras().containsKey("STATUS")
                    && intent.getIntExtra("STATUS", 0) == 1) {
                // Repeats the lookup from loadAccessLevels against the newly stored data. It uses
                // the credential's own matching levels, or else the template's levels that are not
                // scheduled for today.
                ArrayList<QuickCredentialMatchingAccessLevels> matchingAccessLevels = quickCredential.getQuickCredentialMatchingAccessLevels();
                if (matchingAccessLevels.size() == 0) {
                    matchingAccessLevels = new AccessLevelDetails()
                            .getAccessDetailsOfQuickNotScheduledForToday(quickCredential.getAccessTemplateId());
                }
                List<AccessLevelDetails> accessLevelDetails = new AccessLevelDetails()
                        .getAccessDetails(matchingAccessLevels, true);
                evaluateAccessLevels(accessLevelDetails);
            } else {
                Toast.makeText(ActScanDetailView.this, "Unable to load details", Toast.LENGTH_SHORT).show();
                // Without access data nothing can be evaluated, so the screen is closed after the
                // toast.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("DbUtil", "onCreate: detail view ");
        // Registered before loadAccessLevels can start the download, so the completion broadcast
        // cannot arrive unheard. It is unregistered in onDestroy.
        localBroadcastManager.registerReceiver(statusReceiver, new IntentFilter("ACCESS_TEMPLATE_DATA"));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        // Must run first: loadScanHistory and loadAccessLevels read guestType together with the
        // guest or quickCredential that this call loads.
        readIntentExtras();
        // firstScan must be known before evaluation decides whether to record a scan right away.
        loadScanHistory();
        // The views must be bound before loadAccessLevels, because evaluation paints colours and
        // sets text on them straight away.
        inflateScanView();
        loadAccessLevels();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // firstScan and checkInsList are filled again here, so they are current on every start.
        loadScanHistory();
       // scanAgainButton is bound in onCreate, which always runs before onStart.
       updateScanAgainVisibility();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the badge also counts rows written by the
        // check-in/out list screen.
        refreshCheckInOutCount();
    }
    private void readIntentExtras() {
        Intent intent = getIntent();
        // Any guestType value other than "guest" takes the quick credential branch. Without the
        // extra, guestType keeps its default of 0.
        if (intent.hasExtra("guestType")) {
            String guestType = intent.getStringExtra("guestType");
            String id;
            if (guestType.equals("guest")) {
                id = intent.getStringExtra("guest_id");
                // The id is trimmed and parsed as a long, so a non-numeric id throws
                // NumberFormatException here instead of reaching the query.
                String query = "SELECT * FROM credentials WHERE guest_id =" + Long.parseLong(id.trim());
                guest = new Guests().getGuestFromDatabase(query);
                this.guestType = 1;
                int tagType = intent.getIntExtra("tagType", 0);
                if (tagType == 1) {//Reusable Card
                    reusableId = intent.getStringExtra("reusableId");
                }
            } else  {
                id = intent.getStringExtra("quick_credential_id");
                String query = "SELECT * FROM quick_credentials WHERE credential_id =" + Long.parseLong(id.trim());
                quickCredential = new QuickCredentials().getQuickCredFromDatabase(query);
                this.guestType = 0;
            }

        }
        if (intent.hasExtra("checkScheduledForToday")) {
            // Defaults to false when the extra is absent, which skips the schedule check.
            checkScheduledForToday=intent.getBooleanExtra("checkScheduledForToday",false);
        }
    }

    /**
     * By fetching saved scans we can determine if its a check in-out or just a scan
     */
    private void loadScanHistory() {
        String credentialId;
        String credentialType;
        // if we already scanned this credential previously then current scan is check in out

        if (guestType == 1) {
            // Guest ids use credential type 1 and quick credentials use type 2. saveScan writes
            // the same codes under CredentialType.
            credentialId = String.valueOf(guest.getGuestId());
            credentialType = "1";
        } else  {
            credentialId = String.valueOf(quickCredential.getCredentialId());
            credentialType = "2";
        }

        try {
            String query = "SELECT *  FROM scans WHERE " +
                    "GUEST_SCAN_STATUS=2 " +
                    " AND deleted=0 " +
                    " AND credential_type=" + credentialType + " " +
                    "AND credential_id=" + credentialId +
                    " ORDER BY check_in_time";

            Scans scans = new Scans();
            checkInsList = scans.getMultipleCheckIns(query);

            // The second query restricts to this device's location, so firstScan only sees
            // check-ins made at the same place.
            final String locationId = appPreferences.getString("locationId");
            // get if location id record exist
            final String checkCheckIn =
                    "SELECT * FROM scans WHERE credential_id = " + credentialId + " AND credential_type = " + credentialType + " AND location_id = " + locationId + " AND GUEST_SCAN_STATUS = 2 AND deleted = 0 ORDER BY scan_id ASC";

            ArrayList<Scan> checkInOutCountList = scans.getMultipleCheckIns(checkCheckIn);

            // firstScan is only assigned, never cleared. A later call that finds no rows keeps the
            // earlier value.
            if (checkInOutCountList.size() > 0) {
                firstScan = checkInOutCountList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateScanAgainVisibility(){
        try {
            //This option is only available for GuestListPlus
            String moduleType = appPreferences.getString("account_module");
            if (moduleType.equalsIgnoreCase("GuestListPlus")) {//If account is GuestlistPlus
                // The button is shown only for Plus accounts whose selected_scanner_type is 0.
                // Every other combination hides it.
                if (appPreferences.getNumber("selected_scanner_type") == 0) {//and the selected scanner type is 0
                    scanAgainButton.setVisibility(View.VISIBLE);
                }else{
                    scanAgainButton.setVisibility(View.GONE);
                }
            }else{//In normal Guestlist app always hide this option
                scanAgainButton.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void inflateScanView() {
        View view = View.inflate(this, R.layout.scan_detail_view, null);
        // The inflated layout goes into contentFrame from the base activity. Binding and listeners
        // follow, since both need the inflated views.
        contentFrame.addView(view);
        bindViews(view);
        bindAccessRows(view);
        setClickListeners();
    }

    private void loadAccessLevels() {
        if (guestType == 1) {
            // A reusable card is checked against the card's own access levels first. The per-guest
            // access details are used only when the card has none.
            if (AppUtils.isValidText(reusableId)) {
                final ArrayList<QuickCredentialMatchingAccessLevels> matchingReusableAccessLevels = new AccessLevelDetails().getResuableCredAccessLevel(reusableId);
                if (!matchingReusableAccessLevels.isEmpty()) {
                    List<AccessLevelDetails> accessLevelDetails = new AccessLevelDetails().getAccessDetails(matchingReusableAccessLevels, true);
                    evaluateAccessLevels(accessLevelDetails);
                    return;
                }
            }

            final List<AccessDetails> accessDetails = guest.getAccessDetails();
            ArrayList<GuestMatchingAccessLevels> guestMatchingAccessLevels = guest.getGuestMatchingAccessLevels();
            List<AccessDetails> temp = new ArrayList<>();
            // Clearing the id makes the later checks in evaluateAccessLevels, showScanDetails and
            // elsewhere treat this as a plain guest scan.
            reusableId = "";
            // Keeps the access details whose mapping id appears among the guest's matching levels
            // with no reusable credential (id "0" or empty). The break adds each detail at most
            // once.
            for (AccessDetails accessDetails2 : accessDetails) {
                for (GuestMatchingAccessLevels guestMatchingAccessLevel : guestMatchingAccessLevels) {
                    if (accessDetails2.getAccessDetailsMappingId() ==
                            guestMatchingAccessLevel.getAccessDetailsMappingId()
                            && ("0".equalsIgnoreCase(guestMatchingAccessLevel.getReusableCredentialId())
                                || TextUtils.isEmpty(guestMatchingAccessLevel.getReusableCredentialId()))) {
                        temp.add(accessDetails2);
                        break;
                    }
                }
            }

            // When nothing passes the filter, every access detail is evaluated instead of none.
            if(temp.size()==0){
                temp.addAll(accessDetails);
            }
            evaluateAccessDetails(temp);
        } else {
            ArrayList<QuickCredentialMatchingAccessLevels> quickCredentialMatchingAccessLevels = quickCredential.getQuickCredentialMatchingAccessLevels();
            // With no matching levels on the credential, the template's levels not scheduled for
            // today are tried. Only when those are also empty is the template downloaded.
            if (quickCredentialMatchingAccessLevels.size() == 0) {
                ArrayList<QuickCredentialMatchingAccessLevels> matchingAccessLevels = new AccessLevelDetails().getAccessDetailsOfQuickNotScheduledForToday(quickCredential.getAccessTemplateId());
                if (matchingAccessLevels.size() == 0) {
                    //download access template data and process again
                    loadingDialog = new LoadingDialog(this, "Please wait...");
                    // Evaluation does not happen here. It resumes in statusReceiver when the
                    // download broadcast arrives.
                    new AccessLevelDetails().downloadAccessTemplate(this, null);
                } else {
                    List<AccessLevelDetails> accessLevelDetails = new AccessLevelDetails().getAccessDetails(matchingAccessLevels, true);
                    evaluateAccessLevels(accessLevelDetails);
                }
            } else {
                List<AccessLevelDetails> accessLevelDetails = new AccessLevelDetails().getAccessDetails(quickCredentialMatchingAccessLevels, true);
                // Matching levels exist but none resolve to level details locally, so the template
                // is downloaded as in the branch above.
                if (accessLevelDetails.size() == 0) {
                    //download access template data and process again
                    loadingDialog = new LoadingDialog(this, "Please wait...");
                    new AccessLevelDetails().downloadAccessTemplate(this, null);
                } else {
                    evaluateAccessLevels(new AccessLevelDetails().getAccessDetails(quickCredentialMatchingAccessLevels, true));
                }
            }
        }

    }

    private void bindViews(View view) {
        photoView = (CircleImageView) view.findViewById(R.id.circleImageViewScan);
        border1View = view.findViewById(R.id.border1);
        border2View = view.findViewById(R.id.border2);
        border3View = view.findViewById(R.id.border3);
        protocolImage = (ImageView) view.findViewById(R.id.protocol_to_handle_img);
        checkInOutCountLabel = (TextView) view.findViewById(R.id.check_in_out_count);
        escortRequiredView = (TextView) view.findViewById(R.id.escort_required);
        nameTitle = (TextView) view.findViewById(R.id.name_field_title);
        nameText = (TextView) view.findViewById(R.id.name_field);
        guestTypeTitle = (TextView) view.findViewById(R.id.guest_type_title);
        guestTypeText = (TextView) view.findViewById(R.id.guest_type);
        photoFrame = (FrameLayout) view.findViewById(R.id.circularImageViewFrameLayout);
        // The frame background is cast to GradientDrawable, so the layout must give it a gradient
        // or shape drawable. The colour methods recolour its stroke.
        photoFrameBackground = (GradientDrawable) photoFrame.getBackground();
    }

    private void bindAccessRows(View view) {
        eventTypeLayout = (LinearLayout) view.findViewById(R.id.event_type_access);
        eventTypeTitle = (TextView) eventTypeLayout.findViewById(R.id.atribute_title);
        eventTypeDesc = (TextView) eventTypeLayout.findViewById(R.id.atribute_desc);
        eventTypeDeniedView = eventTypeLayout.findViewById(R.id.access_denied_view);
        eventTypeBorder = eventTypeLayout.findViewById(R.id.scan_result_border);

        accessLevelLayout = (LinearLayout) view.findViewById(R.id.access_level);
        accessLevelTitle = (TextView) accessLevelLayout.findViewById(R.id.atribute_title);
        accessLevelDesc = (TextView) accessLevelLayout.findViewById(R.id.atribute_desc);
        accessLevelDeniedView = accessLevelLayout.findViewById(R.id.access_denied_view);
        accessLevelBorder = accessLevelLayout.findViewById(R.id.scan_result_border);

        accessTimesLayout = (LinearLayout) view.findViewById(R.id.access_times);
        accessTimesTitle = (TextView) accessTimesLayout.findViewById(R.id.atribute_title);
        accessTimesDesc = (TextView) accessTimesLayout.findViewById(R.id.atribute_desc);
        accessTimesDeniedView = accessTimesLayout.findViewById(R.id.access_denied_view);
        accessTimesBorder = accessTimesLayout.findViewById(R.id.scan_result_border);

        accessDatesLayout = (LinearLayout) view.findViewById(R.id.access_dates);
        accessDatesTitle = (TextView) accessDatesLayout.findViewById(R.id.atribute_title);
        accessDatesDesc = (TextView) accessDatesLayout.findViewById(R.id.atribute_desc);
        accessDatesDeniedView = accessDatesLayout.findViewById(R.id.access_denied_view);
        accessDatesBorder = accessDatesLayout.findViewById(R.id.scan_result_border);

        notesLayout = (LinearLayout) view.findViewById(R.id.notes);
        notesTitle = (TextView) notesLayout.findViewById(R.id.atribute_title);
        notesDesc = (TextView) notesLayout.findViewById(R.id.atribute_desc);
        // Only the notes row may wrap, since notes can be longer than one line.
        notesDesc.setSingleLine(false);
        notesDeniedView = notesLayout.findViewById(R.id.access_denied_view);
        notesBorder = notesLayout.findViewById(R.id.scan_result_border);

        // Looked up in the whole activity with the same id as checkInOutCountLabel. Clicks on
        // either field reach the check_in_out_count case in onClick.
        checkInOutCountBadge = (TextView) findViewById(R.id.check_in_out_count);

        eventTypeTitle.setText(getString(R.string.scan_view_event_type_access));
        accessLevelTitle.setText(getString(R.string.scan_view_access_level));
        accessTimesTitle.setText(getString(R.string.scan_view_access_time));
        accessDatesTitle.setText(getString(R.string.scan_view_access_date));
        notesTitle.setText(getString(R.string.scan_view_notes));

        checkInButton = (Button) view.findViewById(R.id.btn_check_in_detail_view);
        checkOutButton = (Button) view.findViewById(R.id.btn_check_out_detail_view);
        closeButton = (Button) view.findViewById(R.id.btn_close_detail_view);
        scanAgainButton=(Button) view.findViewById(R.id.btn_scan_again_detail_view);

    }

    private void setClickListeners() {
        // Every clickable view shares this activity as its listener. onClick tells them apart by
        // view id.
        protocolImage.setOnClickListener(this);
        checkInOutCountLabel.setOnClickListener(this);
        photoView.setOnClickListener(this);
        checkInButton.setOnClickListener(this);
        checkOutButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        checkInOutCountBadge.setOnClickListener(this);
        scanAgainButton.setOnClickListener(this);
    }

    private void refreshCheckInOutCount() {
        try {
            int checkInOutCount = 0;
            Scans scans = new Scans();

            if (guestType == 1) {
                String id = String.valueOf(guest.getGuestId());
                // The count is looked up by id alone, with no credential type, for both guests and
                // quick credentials.
                checkInOutCount = scans.getCheckInOutCount(id);
            } else {
                String id = String.valueOf(quickCredential.getCredentialId());
                checkInOutCount = scans.getCheckInOutCount(id);
            }

            // A positive count shows the badge with the number. Zero or a swallowed error leaves
            // it hidden or unchanged.
            if (checkInOutCount > 0) {
                if (checkInOutCountBadge.getVisibility() == View.GONE) {
                    checkInOutCountBadge.setVisibility(View.VISIBLE);
                }

                checkInOutCountBadge.setText(String.valueOf(checkInOutCount));
            } else {
                checkInOutCountBadge.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns every header element and row green. Each row's denied marker is reset to white, so no
     * row is flagged.
     */
    private void applyGrantedColors() {
        getSupportActionBar().setTitle(getResources().getString(R.string.access_ganted));
        photoView.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        border1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        border2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        border3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));

        nameTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        guestTypeTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        // The photo ring is drawn as a 4 dp stroke, converted to pixels for this screen's density.
        photoFrameBackground.setStroke((int) AppUtils.dpToPx(getResources(), 4.0F), ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));

        eventTypeTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        eventTypeDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        eventTypeBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));

        accessLevelTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        accessLevelDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        accessLevelBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));

        accessTimesTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        accessTimesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        accessTimesBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));

        accessDatesTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        accessDatesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        accessDatesBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));

        notesTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
        notesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        notesBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen));
    }

    private void applyDeniedColors() {

        // Everything is first painted red with white markers. Only the rows that failed are then
        // marked red according to accessScore.
        getSupportActionBar().setTitle(getResources().getString(R.string.access_denied));
        photoView.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        border1View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        border2View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        border3View.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

        nameTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        guestTypeTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        photoFrameBackground.setStroke((int) AppUtils.dpToPx(getResources(), 4.0F), ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

        eventTypeTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        eventTypeDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        eventTypeBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

        accessLevelTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        accessLevelDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        accessLevelBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

        accessTimesTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        accessTimesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        accessTimesBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

        accessDatesTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        accessDatesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        accessDatesBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

        notesTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        notesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        notesBorder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

        // The score encodes which of the three checks passed. 7 is event and location, 6 is event
        // and time, 5 is location and time, 4 is event only, 3 is location only, 2 is time only,
        // and 1 is none. For example, a score of 4 marks the level and times rows, because only
        // the event check passed.
        if (accessScore == 1) {

            eventTypeDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
            accessLevelDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
            accessTimesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

        } else if (accessScore == 7) {
            // all but access times
            accessTimesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        } else if (accessScore == 6) {
            // all but access level
            accessLevelDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        } else if (accessScore == 5) {
            // all but event types
            eventTypeDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        } else if (accessScore == 4) {
            // just event type
            accessLevelDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
            accessTimesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        } else if (accessScore == 3) {
            // just access level
            eventTypeDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
            accessTimesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        } else if (accessScore == 2) {
            // just access times
            eventTypeDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
            accessLevelDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        }
        // The dates row has its own rule. It turns red when the guest or quick credential is not
        // due today, or when the schedule check cleared accessAllowed, whatever the score.
        if((guest != null && !guest.isDueToday()) ||
                (quickCredential!=null && !quickCredential.isDueToday())||!accessAllowed) {
            accessDatesDeniedView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        }
    }

    /**
     * Scores each per-guest access detail on three checks: the event, any of its levels assigned
     * to this location, and its time rule. The first detail passing all three wins outright.
     * Otherwise the highest-scoring detail is kept, and a tie goes to the later one. For example,
     * details scoring 4 then 7 leave the second one as the match, with accessScore at 7.
     */
    private void evaluateAccessDetails(List<AccessDetails> accessDetails) {
        try {
            if (accessDetails != null) {
                int access = 0;
                boolean accessLevelCheck = false;
                for (int i = 0; i < accessDetails.size(); i++) {
                    currentAccessDetails = accessDetails.get(i);
                    boolean eventCheck = matchesSelectedEvent(currentAccessDetails);
                    // A time-of-access value of 1 means all day, 2 means clock windows and 3 means
                    // the active event marker. Any other value leaves accessGranted as carried
                    // over from earlier.
                    switch (currentAccessDetails.timeOfAccess) {
                        case "1":
                            accessGranted = Boolean.TRUE;
                            break;
                        case "2":
                            checkAccessTimes(true);
                            break;
                        case "3":
                            checkEventMarkers(true);
                            break;
                    }

                    // Any one of the detail's access levels mapped to this device's location
                    // passes the location check.
                    for (AccessDetailAccessLevels detailsAL : currentAccessDetails.accessLevels) {
                        accessLevelCheck = Locations.getAccessDetailsLocation(String.valueOf(detailsAL.getAccessLevelId()),
                                appPreferences.getString("locationId"));
                        if (accessLevelCheck) {
                            break;
                        }
                    }

                    if (eventCheck && accessLevelCheck && accessGranted) {
                        // this is a real match!
                        accessGranted = true;
                        matchedAccessDetails = currentAccessDetails;
                        break;
                    } else {
                        if (eventCheck && accessLevelCheck)
                            access = 7;
                        else if (eventCheck && accessGranted) {
                            access = 6;
                        } else if (accessLevelCheck && accessGranted) {
                            access = 5;
                        } else if (eventCheck) {
                            access = 4;
                        } else if (accessLevelCheck) {
                            access = 3;
                        } else if (accessGranted) {
                            access = 2;
                        } else if (!eventCheck && !accessLevelCheck && !accessGranted) {
                            access = 1;
                        }

                        // Reset so the next detail's time check starts from false. A loop that
                        // never breaks therefore ends with access denied.
                        accessGranted = false;
                        // The greater-or-equal test means an equal score replaces the earlier
                        // candidate.
                        if (access >= accessScore) {
                            matchedAccessDetails = currentAccessDetails;
                            accessScore = access;
                            continue; // possible match, keep checking for better match
                        }
                    }
                }

                if (matchedAccessDetails != null) {
                    currentAccessDetails = matchedAccessDetails;
                }

                // Check-ins should not be granted outside of the scheduled date
                if(guest != null && checkScheduledForToday) {
                    accessAllowed = DbUtil.isGuestScheduledForToday(this, String.valueOf(guest.getGuestId()));
                }

                // This path grants access only to a guest who is due today and who passed any
                // schedule check. The notification sound plays only when the intent carried a
                // tagType.
                if (accessGranted && guest != null && guest.isDueToday() && accessAllowed ) {
                    nameText.setPadding(5, 0, 0, 0);
                    applyGrantedColors();
                    if (getIntent().hasExtra("tagType")) {
                        AppUtils.playNotificationFeedback(this, appPreferences);
                    }
                } else {
                    // Forced false so that the check-in button, the time text and the recording
                    // rules all see a denial, even when only the due-today or schedule test
                    // failed.
                    accessGranted = false;
                    nameText.setPadding(5, 0, 0, 0);
                    applyDeniedColors();
                    if (getIntent().hasExtra("tagType")) {
                        AppUtils.logAndPlayNotificationFeedback(this, appPreferences);
                    }
                }

                // Stays null only when the list was empty, in which case the detail rows are left
                // unfilled.
                if (currentAccessDetails != null) {
                    // escort required
                    if (AppUtils.isValidText(currentAccessDetails.requiresEscort)
                            && "1".equalsIgnoreCase(currentAccessDetails.requiresEscort)) {
                        requiresEscort = true;
                    }
                    // escort count
                    escortCount = AppUtils.isValidText(currentAccessDetails.numberOfEscort)
                            ? Integer.parseInt(currentAccessDetails.numberOfEscort) : 0;

                    showScanDetails();
                }

                // Called even when no detail matched. On Plus accounts it may record the scan
                // immediately.
                setupToolbar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When an event is selected, a specific-days pattern (2) with a day entry of pattern 2 for
     * that event id passes at once. Otherwise the check falls through to the event-type list. For
     * example, a selected event type "5" and entry type ids [3, 5] gives true. A non-numeric type
     * id throws from parseInt, and the caller's catch handles it.
     */
    private boolean matchesSelectedEvent(AccessDetails currentAccessDetails) {
        String selectedEvent = appPreferences.getString("selected_event_type_id");

        // A selected_event_id of -1 means no event is selected. The event type id then comes from
        // EventTypes instead of the preference.
        if (appPreferences.getNumber("selected_event_id") != -1) {
            if ("2".equalsIgnoreCase(currentAccessDetails.accessPattern)) {
                for (AccessDetailSpecificDays days : currentAccessDetails.specificDays) {
                    if ("2".equalsIgnoreCase(days.getSpecificDaysPattern()
                    ) && days.getEventId().equalsIgnoreCase(String.valueOf(appPreferences.getNumber("selected_event_id")))) {
                        return true;
                    }
                }
            }
        } else {
            //user not selected any event
            //since we don't have selected event we need to check if we have access details assigned to 274 event then we allow access
            selectedEvent = new EventTypes().get274Event();
        }
        ArrayList<Integer> eventTypeList = new ArrayList<>();
        if (currentAccessDetails.eventType != null && currentAccessDetails.eventType.size() > 0) {
            for (AccessDetailEventType eventType : currentAccessDetails.eventType) {
                if (eventType != null)
                    eventTypeList.add(new Integer(eventType.getEventTypeId()));
            }
        }

        return eventTypeList.contains(Integer.parseInt(selectedEvent));
    }
    /**
     * Applies the same event test to access-level details through their getters.
     */
    private boolean matchesSelectedEvent(AccessLevelDetails currentAccessDetails) {
        String selectedEvent = appPreferences.getString("selected_event_type_id");

        if (appPreferences.getNumber("selected_event_id") != -1) {
            if ("2".equalsIgnoreCase(currentAccessDetails.getAccessPattern())) {
                for (AccessLevelDetailsSpecificDaysMapping days : currentAccessDetails.getSpecificDays()) {
                    if ("2".equalsIgnoreCase(days.getSpecificDaysPattern()
                    ) && days.getEventId().equalsIgnoreCase(String.valueOf(appPreferences.getNumber("selected_event_id")))) {
                        return true;
                    }
                }
            }
        } else {
            //user not selected any event
            //since we don't have selected event we need to check if we have access details assigned to 274 event then we allow access
            selectedEvent = new EventTypes().get274Event();
        }
        ArrayList<Integer> eventTypeList = new ArrayList<>();
        if (currentAccessDetails.getEventType() != null && currentAccessDetails.getEventType().size() > 0) {
            for (AccessLevelDetailsEventTypesMapping eventType : currentAccessDetails.getEventType()) {
                if (eventType != null)
                    eventTypeList.add(new Integer(eventType.getEventTypeId()));
            }
        }

        return eventTypeList.contains(Integer.parseInt(selectedEvent));
    }
    /**
     * Applies the same three-check scoring as evaluateAccessDetails to access levels. Here the
     * location check uses the level's own single id. A null list skips the loop, but the screen is
     * still painted and setupToolbar still runs.
     */
    private void evaluateAccessLevels(List<AccessLevelDetails> accessLevels) {
        try {
            if (accessLevels != null) {
                accessGranted = false;
                for (int i = 0; i < accessLevels.size(); i++) {
                    // Reset for every level. For a level the chained conditions do not classify,
                    // the score stays 0, which only replaces the candidate while accessScore is
                    // still 0.
                    int access = 0;
                    currentAccessLevel = accessLevels.get(i);
                    boolean eventCheck = matchesSelectedEvent(currentAccessLevel);
                    switch (currentAccessLevel.getTimeOfAccess()) {
                        case "1":
                            accessGranted = Boolean.TRUE;
                            break;
                        case "2":
                            checkAccessLevelTimes(true);
                            break;
                        case "3":
                            checkAccessLevelEventMarkers(true);
                            break;
                    }

                    boolean accessLevelCheck = Locations.getAccessDetailsLocation(String.valueOf(currentAccessLevel.getAccessLevelId()),
                            appPreferences.getString("locationId"));
                    if (eventCheck && accessLevelCheck && accessGranted) {
                        // this is a real match!
                        accessGranted = true;
                        matchedAccessLevel = currentAccessLevel;
                        break;
                    } else {
                        if (eventCheck && accessLevelCheck)
                            access = 7;
                        else if (eventCheck && accessGranted) {
                            access = 6;
                        } else if (accessLevelCheck && accessGranted) {
                            access = 5;
                        } else if (eventCheck) {
                            access = 4;
                        } else if (accessLevelCheck) {
                            access = 3;
                        } else if (accessGranted) {
                            access = 2;
                        } else if (!eventCheck && !accessLevelCheck && !accessGranted) {
                            access = 1;
                        }

                        accessGranted = false;
                        if (access >= accessScore) {
                            matchedAccessLevel = currentAccessLevel;
                            accessScore = access;
                            continue; // possible match, keep checking for better match
                        }
                    }
                }
            }

            if (matchedAccessLevel != null) {
                currentAccessLevel = matchedAccessLevel;
            }

            // Check-ins should not be granted outside of the scheduled date
            if(quickCredential != null && checkScheduledForToday) {
                accessAllowed = DbUtil.isQuickCredentialScheduledForToday(this, String.valueOf(quickCredential.getCredentialId()));
            } else if (guest != null && checkScheduledForToday) {
                accessAllowed = DbUtil.isGuestScheduledForToday(this, String.valueOf(guest.getGuestId()));
            }

            // Grants access after a full match in two cases: a quick credential with no reusable
            // id that is due today, or any reusable card scan. The reusable card case has no
            // due-today test.
            boolean win = (accessGranted && TextUtils.isEmpty(reusableId) && quickCredential != null && quickCredential.isDueToday()) || (accessGranted && !TextUtils.isEmpty(reusableId));
            if (win && accessAllowed) {
                applyGrantedColors();
                // Unlike the guest path, the feedback here plays without checking for a tagType
                // extra.
                AppUtils.playNotificationFeedback(this, appPreferences);
                nameText.setPadding(5, 0, 0, 0);
            } else {
                accessGranted = false;
                nameText.setPadding(5, 0, 0, 0);
                applyDeniedColors();
                AppUtils.logAndPlayNotificationFeedback(this, appPreferences);
            }

            if (currentAccessLevel != null) {
                // escort required
                if (AppUtils.isValidText(currentAccessLevel.getRequiresEscort())
                        && "1".equalsIgnoreCase(currentAccessLevel.getRequiresEscort())) {
                    requiresEscort = true;
                }
                // escort count
                escortCount = AppUtils.isValidText(currentAccessLevel.getNumberOfEscort())
                        ? Integer.parseInt(currentAccessLevel.getNumberOfEscort()) : 0;
                // For a reusable card, the guest branches of saveScan and showScanDetails read
                // currentAccessDetails, so an equivalent object is built from the chosen level.
                if (AppUtils.isValidText(reusableId)) {
                    currentAccessDetails = new AccessDetails();
                    currentAccessDetails.protocolToHandle = currentAccessLevel.getProtocolToHandle();
                    currentAccessDetails.requiresEscort = currentAccessLevel.getRequiresEscort();
                    currentAccessDetails.numberOfEscort = currentAccessLevel.getNumberOfEscort();
                    currentAccessDetails.guest = currentAccessLevel.getGuest();
                    currentAccessDetails.accessLevels = convertAccessLevels();
                    currentAccessDetails.credential = currentAccessLevel.getCredential();
                }
                showScanDetails();
            }
            setupToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the chosen level's mappings into the per-guest access level type. The string level id
     * is parsed to an int, so a non-numeric id throws into evaluateAccessLevels' catch.
     */
    private ArrayList<AccessDetailAccessLevels> convertAccessLevels() {
        ArrayList<AccessDetailAccessLevels> accessDetailAccessLevelsList = new ArrayList<>();
        AccessDetailAccessLevels accessDetailAccessLevels = null;
        for (AccessLevelDetailsAccessLevelsMapping levelsMapping : currentAccessLevel.getAccessLevels()) {
            accessDetailAccessLevels = new AccessDetailAccessLevels();
            accessDetailAccessLevels.setAccessLevelId(Integer.parseInt(levelsMapping.getAccessLevelId()));
            accessDetailAccessLevels.setAccessLevelName(levelsMapping.getAccessLevelName());
            accessDetailAccessLevelsList.add(accessDetailAccessLevels);
        }
        return accessDetailAccessLevelsList;
    }
    /**
     * With check true, stops at the first window containing the current time and records it in
     * matchedAccessTime. With check false, appends every valid window to accessTimesText and
     * leaves accessGranted equal to the last window's result. Windows missing a start or end are
     * skipped, and a null list leaves accessGranted unchanged.
     */
    private boolean checkAccessTimes(boolean check) {
        List<AccessDetailAccessTime> accessTimes = currentAccessDetails.accessTimes;
        if (accessTimes != null) {
            for (AccessDetailAccessTime time : accessTimes) {
                if (time != null) {
                    String startTime = time.getAccessStartTime();
                    String endTime = time.getAccessEndTime();
                    if (AppUtils.isValidText(startTime) && AppUtils.isValidText(endTime)) {
                        accessGranted = AppUtils.isDateInRange(startTime, endTime);
                        if (accessGranted && check) {
                            matchedAccessTime = time;
                            break;
                        } else if (!check) {
                            accessTimesText.append(" " + startTime + " - " + endTime + ",");
                        }
                    }
                }
            }
        }
        return accessGranted;
    }
    /**
     * Applies the same window logic to access-level times, recording matchedLevelAccessTime on a
     * match.
     */
    private boolean checkAccessLevelTimes(boolean check) {
        List<AccessLevelDetailsAccessTimesMapping> accessTimes = currentAccessLevel.getAccessTimes();
        if (accessTimes != null) {
            for (AccessLevelDetailsAccessTimesMapping time : accessTimes) {
                if (time != null) {
                    String startTime = time.getAccessStartTime();
                    String endTime = time.getAccessEndTime();
                    if (AppUtils.isValidText(startTime) && AppUtils.isValidText(endTime)) {
                        accessGranted = AppUtils.isDateInRange(startTime, endTime);
                        if (accessGranted && check) {
                            matchedLevelAccessTime = time;
                            break;
                        } else if (!check) {
                            accessTimesText.append(" " + startTime + " - " + endTime + ",");
                        }
                    }
                }
            }
        }
        return accessGranted;
    }
    /**
     * With check true, grants access when a marker id equals active_marker_id. It never sets
     * false, so without a match accessGranted keeps its prior value. With check false, appends
     * every marker name to eventMarkersText.
     */
    private boolean checkEventMarkers(boolean check) {
        List<AccessDetailEventMarker> eventMarkers = currentAccessDetails.eventMarker;
        if (eventMarkers != null && eventMarkers.size() > 0) {
            for (AccessDetailEventMarker marker : eventMarkers) {
                if (marker != null) {
                    if (check) {
                        if (marker.getMarkerId() == appPreferences.getNumber("active_marker_id")) {
                            accessGranted = true;
                            matchedEventMarker = marker;
                            break;
                        }
                    } else {
                        eventMarkersText.append(" " + marker.getMarkerName() + ",");
                    }
                }
            }
        }
        return accessGranted;
    }
    /**
     * Applies the same marker logic to access-level markers. It also logs the active marker id and
     * name on each comparison.
     */
    private boolean checkAccessLevelEventMarkers(boolean check) {
        List<AccessLevelDetailsEventMarkersMapping> eventMarkers = currentAccessLevel.getEventMarker();
        if (eventMarkers != null && eventMarkers.size() > 0) {
            for (AccessLevelDetailsEventMarkersMapping marker : eventMarkers) {
                if (marker != null) {
                    if (check) {
                        Logger.logDebug("marker_id", appPreferences.getNumber("active_marker_id") + appPreferences.getString("active_marker_name"));
                        if (marker.getMarkerId() == appPreferences.getNumber("active_marker_id")) {
                            accessGranted = true;
                            matchedLevelEventMarker = marker;
                            break;
                        }
                    } else {
                        eventMarkersText.append(" " + marker.getMarkerName() + ",");
                    }
                }
            }
        }
        return accessGranted;
    }
    /**
     * Builds the credential map for Scan.setScanListRecord and inserts the result as a new row.
     * Guests take their escort and access method from currentAccessDetails, and quick credentials
     * take them from currentAccessLevel. An action type of 2 or 3 shows the check-in or check-out
     * toast, and 1 shows none.
     */
    private void saveScan(int actionType) {
        List<Scan> scans = new ArrayList<>();
        Map<String, String> guestDetailsMap = new HashMap<>();
        if (guestType == 1) {
            guestDetailsMap.put("AccountId", guest.getAccountId() + "");
            guestDetailsMap.put("CredentialId", guest.getGuestId() + "");
            guestDetailsMap.put("FirstName", guest.getFirstName());
            guestDetailsMap.put("LastName", guest.getLastName());
            guestDetailsMap.put("GuestTypeId", guest.getGuestTypeId());
            guestDetailsMap.put("GuestType", guest.getGuestType());
            guestDetailsMap.put("GuestOf", guest.getGuestOf());
            guestDetailsMap.put("CellPhone", guest.getCellPhone());
            guestDetailsMap.put("Email", guest.getEmail());
            guestDetailsMap.put("CredentialType", "1");
            guestDetailsMap.put("Affiliation", guest.getAffiliation());
            guestDetailsMap.put("RequiresEscort", currentAccessDetails.requiresEscort);
            guestDetailsMap.put("CanEscort", currentAccessDetails.numberOfEscort);
            guestDetailsMap.put("GuestAccessMethod", currentAccessDetails.getGuestAccess());
        } else {
            guestDetailsMap.put("AccountId", quickCredential.getAccountId() + "");
            guestDetailsMap.put("CredentialId", quickCredential.getCredentialId() + "");
            guestDetailsMap.put("FirstName", quickCredential.getCredentialName());
            guestDetailsMap.put("LastName", "");
            guestDetailsMap.put("GuestTypeId", "");
            guestDetailsMap.put("GuestType","");
            guestDetailsMap.put("GuestOf", "");
            guestDetailsMap.put("CellPhone", "");
            guestDetailsMap.put("Email","");
            guestDetailsMap.put("CredentialType","2");
            guestDetailsMap.put("Affiliation", "");
            guestDetailsMap.put("RequiresEscort", currentAccessLevel.getRequiresEscort());
            guestDetailsMap.put("CanEscort", currentAccessLevel.getNumberOfEscort());
            guestDetailsMap.put("GuestAccessMethod", currentAccessLevel.getGuestAccess());
        }
        // Empty or null notes are stored as "", so the map never holds null for either notes key.
        if (TextUtils.isEmpty(currentScan.getNotes())) {
            guestDetailsMap.put("Notes", "");
        } else{
            guestDetailsMap.put("Notes", currentScan.getNotes());
        }

        if (TextUtils.isEmpty(currentScan.getCheckOutNotes())) {
            guestDetailsMap.put("CheckOutNotes", "");
        } else{
            guestDetailsMap.put("CheckOutNotes", currentScan.getCheckOutNotes());
        }

        // accessLevels is filled while the detail rows are built, so it is non-empty only after
        // showScanDetails ran.
        if (accessLevels.size() > 0) {
            currentScan.setmAccessLevels(accessLevels);
        }
        // The returned record replaces currentScan, and it receives the inserted row id two lines
        // below.
        currentScan = currentScan.setScanListRecord(guestDetailsMap, appPreferences, this);
        // Network state is sampled at save time and stored with the row as online or offline.
        if (AppUtils.isNetworkAvailable(this)) {
            currentScan.setDeviceStatusOnScan("online");
        } else {
            currentScan.setDeviceStatusOnScan("offline");
        }
        scans.add(currentScan);
        Scans scansObj = new Scans();
        scansObj.setScans(scans);
        insertedDbId = scansObj.insertIntoDb();
        currentScan.setInsertDbId(insertedDbId);

        if(actionType==2){
            Toast.makeText(this, getString(R.string.message_guest_checked_in),
                    Toast.LENGTH_LONG).show();
        }else if(actionType==3){
            Toast.makeText(this,getString(R.string.message_guest_checked_out),
                    Toast.LENGTH_LONG).show();
        }
        // Runs after the insert so that the queued upload can pick up the new row.
        logScanEvent(currentScan.getCredentialType(),currentScan.getCredentialId());
    }
    private void showScanDetails() {
        String name;
        String type = "";
        String event;
        String levels;
        String accessTime;
        String accessPattern;
        String notes;
        // get values
        if (this.guestType == 1) {
            // Guests with a stored photo name load it through AppUtils.loadAvatar, with the
            // account id inside the base path. Guests without one, and all quick credentials, get
            // the default avatar.
            if (!TextUtils.isEmpty(guest.getPhoto())) {//If a photo exists, load it
                String cdnURL = "https://media-api.example"
                        + getString(R.string.url_media_path)
                        + appPreferences.getString("account_id")
                        + getString(R.string.url_guest_image_path);
                AppUtils.loadAvatar(guest.getPhoto(), photoView, this, cdnURL, getString(R.string.sdcard_dir_name_credentials_images));
            } else {
                photoView.setImageResource(R.drawable.ic_avatar_blue_svg);
            }
            name = guest.getFirstName() + " " + guest.getLastName();
            type = guest.getGuestType();
            notes = guest.getNotes();
            protocolToHandle = currentAccessDetails.protocolToHandle;
            // A reusable card scan shows the chosen level's data. A plain guest scan shows the
            // chosen access detail.
            if (AppUtils.isValidText(reusableId)) {
                event = buildEventTypeDetailsNames();
                accessTime = getLevelAccessTimeText();
                accessPattern = currentAccessLevel.getAccessPatternAsString(AppUtils.getDateFormat(appPreferences)).trim();
                levels = buildAccessLevelDetailsNames();
            } else {
                event = buildEventTypeNames();
                accessTime = getAccessTimeText();
                accessPattern = currentAccessDetails.getAccessPatternAsString(AppUtils.getDateFormat(appPreferences)).trim();
                levels = buildAccessLevelNames();
            }
        } else {
            photoView.setImageResource(R.drawable.ic_avatar_blue_svg);

            name = quickCredential.getCredentialName();
            event = buildEventTypeDetailsNames();
            levels = buildAccessLevelDetailsNames();
            accessTime = getLevelAccessTimeText();
            accessPattern = currentAccessLevel.getAccessPatternAsString(AppUtils.getDateFormat(appPreferences)).trim();
            notes = quickCredential.getNotes();
            protocolToHandle = currentAccessLevel.getProtocolToHandle();
        }
        // populate
        hideUnusedIndicators();

        nameText.setText(name);
        guestTypeText.setText(type);
        eventTypeDesc.setText(event);
        accessLevelDesc.setText(levels);
        accessTimesDesc.setText(accessTime);
        accessDatesDesc.setText(accessPattern);
        notesDesc.setText(notes);

    }
    /**
     * Joins the detail's level names, for example levels A and B become " A, B," and then "A, B"
     * once the last comma is removed and the string trimmed. Each call also adds one
     * ScanAccessLevel per level to the accessLevels field for saveScan.
     */
    private String buildAccessLevelNames() {
        StringBuilder builder = new StringBuilder();
        if (currentAccessDetails.accessLevels != null && currentAccessDetails.accessLevels.size() > 0) {
            ScanAccessLevel scanAccessLevel;
            for (AccessDetailAccessLevels levels : currentAccessDetails.accessLevels) {
                scanAccessLevel = new ScanAccessLevel();
                scanAccessLevel.setAccessLevelId(String.valueOf(levels.getAccessLevelId()));
                scanAccessLevel.setAccessLevelName(levels.getAccessLevelName());
                accessLevels.add(scanAccessLevel);
                builder.append(" " + levels.getAccessLevelName() + ",");
            }
        }
        if (builder.length() > 0) {
            return builder.deleteCharAt(builder.length() - 1).toString().trim();
        } else {
            return "";
        }
    }
    /**
     * Works like buildAccessLevelNames but for the chosen level's mappings, adding to the same
     * accessLevels list.
     */
    private String buildAccessLevelDetailsNames() {
        StringBuilder builder = new StringBuilder();
        if (currentAccessLevel.getAccessLevels() != null && currentAccessLevel.getAccessLevels().size() > 0) {
            ScanAccessLevel scanAccessLevel;
            for (AccessLevelDetailsAccessLevelsMapping levels : currentAccessLevel.getAccessLevels()) {
                scanAccessLevel = new ScanAccessLevel();
                scanAccessLevel.setAccessLevelId(String.valueOf(levels.getAccessLevelId()));
                scanAccessLevel.setAccessLevelName(levels.getAccessLevelName());
                accessLevels.add(scanAccessLevel);
                builder.append(" " + levels.getAccessLevelName() + ",");
            }
        }
        if (builder.length() > 0) {
            return builder.deleteCharAt(builder.length() - 1).toString().trim();
        } else {
            return "";
        }
    }
    /**
     * Joins the non-null event type names with commas, returning "" when there are none.
     */
    private String buildEventTypeNames() {
        StringBuilder builder = new StringBuilder();
        if (currentAccessDetails.eventType != null && currentAccessDetails.eventType.size() > 0) {
            for (AccessDetailEventType type : currentAccessDetails.eventType) {
                if (type != null)
                    builder.append(" " + type.getEventTypeName() + ",");
            }
        }
        if (builder.length() > 0) {
            return builder.deleteCharAt(builder.length() - 1).toString().trim();
        } else {
            return "";
        }
    }
    private String buildEventTypeDetailsNames() {
        StringBuilder builder = new StringBuilder();

        ArrayList<AccessLevelDetailsEventTypesMapping> eventTypesMappingList = currentAccessLevel.getEventType();

        if (eventTypesMappingList != null && !eventTypesMappingList.isEmpty()) {
            for (AccessLevelDetailsEventTypesMapping type : eventTypesMappingList) {
                if (type != null)
                    builder.append(" " + type.getEventTypeName() + ",");
            }
        }
        if (builder.length() > 0) {
            return builder.deleteCharAt(builder.length() - 1).toString().trim();
        } else {
            return "";
        }
    }
    private void hideUnusedIndicators() {
        if (requiresEscort == false) {
            // INVISIBLE rather than GONE keeps the layout space, so the other header views do not
            // shift.
            escortRequiredView.setVisibility(View.INVISIBLE);
        }
        if (AppUtils.isValidText(protocolToHandle) == false) {
            protocolImage.setVisibility(View.INVISIBLE);
        }
    }
    private String getAccessTimeText() {
        String accessTime = "";

        // The time text depends on the time-of-access code. A value of 1 shows "All Day". A value
        // of 2 shows the matched window when granted, otherwise every window, for example "08:00 -
        // 12:00, 14:00 - 18:00". A value of 3 shows the matched marker or all marker names. Any
        // other code shows "".
        switch (currentAccessDetails.timeOfAccess) {
            case "1":
                accessTime = "All Day";
                break;
            case "2":
                if (matchedAccessTime != null && accessGranted) {
                    accessTime = matchedAccessTime.getAccessStartTime()
                            + " - "
                            + matchedAccessTime.getAccessEndTime();
                } else {
                    checkAccessTimes(false);
                    // Listing mode overwrites accessGranted with the last window's result, so it
                    // is forced back to false. This branch only runs when access was not granted.
                    accessGranted = false;
                    accessTime = AppUtils.isValidText(accessTimesText.toString())
                            ? accessTimesText.deleteCharAt(accessTimesText.length() - 1).toString().trim() : "";
                }
                break;
            case "3":
                if (matchedEventMarker != null && accessGranted) {
                    accessTime = matchedEventMarker.getMarkerName();
                } else {
                    checkEventMarkers(false);
                    accessGranted = false;
                    accessTime = AppUtils.isValidText(eventMarkersText.toString())
                            ? eventMarkersText.deleteCharAt(eventMarkersText.length() - 1).toString().trim() : "";
                }
                break;
        }

        return accessTime;
    }
    /**
     * Builds the same text as getAccessTimeText from the chosen access level, using the level's
     * matched window or marker.
     */
    private String getLevelAccessTimeText() {
        String accessTime = "";

        switch (currentAccessLevel.getTimeOfAccess()) {
            case "1":
                accessTime = "All Day";
                break;
            case "2":
                if (matchedLevelAccessTime != null && accessGranted) {
                    accessTime = matchedLevelAccessTime.getAccessStartTime()
                            + " - "
                            + matchedLevelAccessTime.getAccessEndTime();
                } else {
                    checkAccessLevelTimes(false);
                    accessGranted = false;
                    accessTime = AppUtils.isValidText(accessTimesText.toString())
                            ? accessTimesText.deleteCharAt(accessTimesText.length() - 1).toString().trim() : "";
                }
                break;
            case "3":
                if (matchedLevelEventMarker != null && accessGranted) {
                    accessTime = matchedLevelEventMarker.getMarkerName();
                } else {
                    checkAccessLevelEventMarkers(false);
                    accessGranted = false;
                    accessTime = AppUtils.isValidText(eventMarkersText.toString())
                            ? eventMarkersText.deleteCharAt(eventMarkersText.length() - 1).toString().trim() : "";
                }
                break;
        }
        return accessTime;
    }

    /**
     * Updates the check-out time and statuses through insertCheckInOut for the row in currentScan.
     * That row is firstScan when one was found. The toast and finish follow.
     */
    private void saveCheckOut(String checkOutTime, int scanStatus, int guestScanStatus) {
        List<Scan> scans = new ArrayList<>();
        if (AppUtils.isNetworkAvailable(this)) {
            currentScan.setDeviceStatusOnScan("online");
        } else {
            currentScan.setDeviceStatusOnScan("offline");
        }
        scans.add(currentScan);
        Scans scansObj = new Scans();
        scansObj.setScans(scans);
        scansObj.insertCheckInOut("check_out_time", checkOutTime, scanStatus, guestScanStatus,
                currentScan.getNotes(),currentScan.getCheckOutNotes(),
                currentScan.getDeviceStatusOnScan());

        Toast.makeText(this, getString(R.string.message_guest_checked_out),
                Toast.LENGTH_LONG).show();
        finish();
        logScanEvent(currentScan.getCredentialType(),currentScan.getCredentialId());
    }

    /**
     * Stamps the current time as yyyy-MM-dd HH:mm:ss in the US locale into check_in_time and sets
     * both statuses to 2. It updates through insertCheckInOut instead of inserting a new row.
     */
    private void saveCheckIn() {

        List<Scan> scans = new ArrayList<>();
        if (AppUtils.isNetworkAvailable(this)) {
            currentScan.setDeviceStatusOnScan("online");
        } else {
            currentScan.setDeviceStatusOnScan("offline");
        }
        scans.add(currentScan);
        Scans scansObj = new Scans();
        scansObj.setScans(scans);
        String checkinTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        scansObj.insertCheckInOut("check_in_time", checkinTime, 2, 2,
                currentScan.getNotes(),currentScan.getCheckOutNotes(),
                currentScan.getDeviceStatusOnScan());

        Toast.makeText(this, getString(R.string.message_guest_checked_in),
                Toast.LENGTH_LONG).show();
        finish();
        logScanEvent(currentScan.getCredentialType(),currentScan.getCredentialId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The badge appears only when the chosen entry allows escorts. Its action view shows "+N",
        // for example "+2" for two escorts.
        if (escortCount > 0) {
            getMenuInflater().inflate(R.menu.access_granted_menu, menu);

            MenuItem item = menu.findItem(R.id.actionbar_item);

            MenuItemCompat.setActionView(item, R.layout.notification_update_count_layout);

            RelativeLayout badgeLayout = (RelativeLayout) MenuItemCompat.getActionView(item);
            TextView badgeTextView = (TextView) badgeLayout.findViewById(R.id.badge_notification_1);
            badgeTextView.setText("+" + escortCount);

            // The empty listener makes badge taps do nothing.
            badgeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            Logger.logDebug("on create op menu", "on create op menu");

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button records the scan the same way as the close button and back press
                // before finishing.
                recordScanOnClose();
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    @Override
    public void onClick(View v) {
        try {
            /**
             * mis click prevention
             */
            if ((SystemClock.elapsedRealtime() - lastClickTime) < (2 * 1000)) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            switch (v.getId()) {
                case R.id.circleImageViewScan:
                    // Holds the guest's photo file name, not a URL. It stays empty for quick
                    // credentials, which always get the no-picture message.
                    String cdnURL = "";
                    if (this.guestType == 1) {
                        cdnURL = guest.getPhoto();
                    }
                    if (TextUtils.isEmpty(cdnURL)) {
                        AppUtils.showMessage(this, getResources().getString(R.string.app_name), getResources().getString(R.string.no_profile_pic));
                        return;
                    }
                    // The cached copy lives under the app's external files directory in the
                    // credentials image folder. The download path uses the same folder.
                    File imageFileLocation = new File(getExternalFilesDir(null) + "/" + getString(R.string.sdcard_dir_name_credentials_images) + "/" + cdnURL);
                    if (imageFileLocation.exists()) {
                        openFullScreenImage();
                    } else if (AppUtils.isNetworkAvailable(this)) {
                        downloadPhoto();
                    } else {
                        AppUtils.showMessage(this, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.connection_error_internet));
                    }
                    break;
                case R.id.protocol_to_handle_img:
                    AppUtils.showMessage(this, getResources().getString(R.string.protocol_to_handle_title),
                            protocolToHandle);
                    break;
                case R.id.check_in_out_count:
                    Intent intent = new Intent(this, ActCheckInOut.class);
                    if (guestType == 1) {
                        intent.putExtra("guestId", String.valueOf(guest.getGuestId()));
                    } else {
                        intent.putExtra("guestId", String.valueOf(quickCredential.getCredentialId()));
                    }
                    startActivity(intent);
                    break;
                case R.id.btn_check_in_detail_view:
                    // Only a granted scan can be checked in. A denied one gets an explanatory
                    // dialog instead.
                    if (accessGranted) {
                        String message = getString(R.string.message_check_in_confirm);
                        confirmAction(2, message);
                    } else {
                        String message = getString(R.string.message_check_in_denied);
                        showMessageDialog(message);
                    }
                    break;
                case R.id.btn_check_out_detail_view:
                    // With several open check-ins the user picks one on another screen, which
                    // returns through onActivityResult. A null checkInsList throws into the outer
                    // catch.
                    if (checkInsList.size() > 1) {
                        Intent multiCheckoutIntent = new Intent(this, ActMultiCheckOut.class);
                        multiCheckoutIntent.putExtra("scanArray", checkInsList);
                        startActivityForResult(multiCheckoutIntent, multiCheckOutRequestCode);
                        Logger.logDebug("ActScanDetailView", checkInsList.toString());
                    } else {
                        String message = getString(R.string.message_check_out_confirm);
                        confirmAction(3, message);
                    }

                    break;
                case R.id.btn_scan_again_detail_view:
                    Logger.logDebug("scan again", "");
                    startScanAgain();
                    break;
                case R.id.btn_close_detail_view:
                    recordScanOnClose();
                    finish();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmAction(final int actionType, String message) {
        new CheckInOutDialog(this, message, new CheckInOutDialog.CheckInOutListener() {
            @Override
            public void onConfirm(Dialog dialog, String notes) {
                // Check-out notes are cleared and null notes become "" before the chosen action
                // adds its own text.
                currentScan.setCheckOutNotes("");
                String existingNotes = TextUtils.isEmpty(currentScan.getNotes()) ? "" : currentScan.getNotes();
                currentScan.setNotes(existingNotes);
                switch (actionType) {
                    case 2:
                        notes = TextUtils.isEmpty(notes) ? "" : notes;
                        // For check-in, the typed text replaces the notes, and empty input stores
                        // "".
                        currentScan.setNotes(notes);
                        break;
                    case 3:
                        if (!(firstScan == null)) {
                            // For check-out, the earliest check-in at this location becomes the
                            // scan to update, so its check-in time drives the branch taken in
                            // finishAction.
                            currentScan = firstScan;
                        }
                        if (!TextUtils.isEmpty(notes)) {
                            currentScan.setCheckOutNotes(notes);
                        }
                        break;
                    default:
                        break;
                }
                finishAction(actionType);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void finishAction(int actionType) {

        switch (actionType) {
            case 2:
                // Basic accounts write a new check-in row through saveScan. Other accounts update
                // through saveCheckIn.
                if (appPreferences.getString("account_module")
                        .equalsIgnoreCase("GuestList")) {
                    currentScan.setAccessType(accessGranted ? String.valueOf(1) : String.valueOf(0));
                    currentScan.setScanDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    currentScan.setCheckInTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    currentScan.setCheckOutTime("");
                    currentScan.setScanStatus(String.valueOf(2));
                    currentScan.setGuestScanStatus(String.valueOf(2));
                    saveScan(2);
                } else {
                    saveCheckIn(); // save a checkin scan event on database
                }

                finish();
                break;
            case 3:
                //we're checking out credentials here
                if (AppUtils.isValidText(currentScan.getCheckInTime())) {
                    String checkOutTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .format(new Date());
                    saveCheckOut(checkOutTime, 3, 3);
                } else if (appPreferences.getString("account_module")
                        .equals("GuestList")) {
                    currentScan.setAccessType(accessGranted ? String.valueOf(1) : String.valueOf(0));
                    currentScan.setScanDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    currentScan.setCheckInTime("");
                    currentScan.setCheckOutTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    currentScan.setScanStatus(String.valueOf(2));
                    currentScan.setGuestScanStatus(String.valueOf(3));
                    saveScan(3);
                } else {
                    int status = accessGranted ? 2 : 1;
                    String checkOutTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .format(new Date());
                    saveCheckOut(checkOutTime, status, 3);
                }

                finish();
                break;
        }
    }
    /**
     * Queues ScanUploader on the shared worker pool, then asks DbUtil to update the check-in
     * status for this credential. A parse failure is caught after the upload has already been
     * queued.
     */
    private void logScanEvent(String credentialType,String credentialId) {
        try {
            ScanUploader scanUploader = new ScanUploader(this);
            TaskExecutor.getInstance().workerPool.execute(scanUploader);
            int type = Integer.valueOf(credentialType);
            long id = Long.valueOf(credentialId);
            DbUtil.updateCheckInStatus(type, id);
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Writes a plain scan row with no check-in or check-out time. The scan status is 0 when
     * granted and 1 when denied, and the guest scan status is 1. The loadScanHistory queries only
     * read status 2, so these rows never become firstScan.
     */
    private void recordScanOnly() {
        currentScan.setAccessType(accessGranted ? String.valueOf(1) : String.valueOf(0));
        currentScan.setScanDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        currentScan.setCheckInTime("");
        currentScan.setCheckOutTime("");
        currentScan.setScanStatus(accessGranted ? String.valueOf(0) : String.valueOf(1));
        currentScan.setGuestScanStatus(String.valueOf(1));
        saveScan(1);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(statusReceiver);
    }
    private void showMessageDialog(String message) {
        new AlertMessageDialog(this, message,
                getString(R.string.app_name));
    }

    private void startScanAgain(){
        // From Marshmallow onward the camera permission must be granted at runtime. Earlier
        // versions hold it from install.
        if (AppUtils.isMarshmallowOrLater()) {
            if (!AppUtils.hasPermission(getApplicationContext(), Manifest.permission.CAMERA)) {
                AppUtils.requestPermission(this, Manifest.permission.CAMERA, cameraPermissionCode);
            }else{
                launchBarcodeScanner();
            }
        } else {
            launchBarcodeScanner();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case cameraPermissionCode: {
                // An empty result array, which a cancelled request can give, counts as denial.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchBarcodeScanner();
                } else {
                    if (AppUtils.isMarshmallowOrLater()) {
                        // If user choose never show again option then show below message
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            AppUtils.showMessage(this, getString(R.string.app_name), getString(R.string.label_permission_camera_status));
                        }
                    }
                }
            }
            break;
        }
    }
    /**
     * Opens the ZXing scanner for any barcode format on camera 0, with no beep, locked orientation
     * and no saved barcode image. The result arrives in onActivityResult under
     * IntentIntegrator.REQUEST_CODE.
     */
    private void launchBarcodeScanner(){
        final IntentIntegrator barcodeScanner = new IntentIntegrator(this);
        barcodeScanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        barcodeScanner.setPrompt(getString(R.string.app_name));
        barcodeScanner.setCameraId(0);
        barcodeScanner.setBeepEnabled(false);
        barcodeScanner.setOrientationLocked(true);
        barcodeScanner.setBarcodeImageEnabled(false);
        barcodeScanner.initiateScan();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Logger.logDebug("scan", "on back press called");

        // super.onBackPressed only starts finishing, so this call still runs and records the scan
        // as the close button does.
        recordScanOnClose();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logDebug("frag scan on activity result", "");

        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null && isNonEmpty(scanResult.getContents())) {
                Logger.logDebug("Tag scan", scanResult.getContents() + "");
                // A new tag read from this screen is handed to DbUtil, which validates it and
                // performs the resulting action.
                DbUtil.validateTagAndPerformAction(ActScanDetailView.this, scanResult.getContents(), null,true);
            }
        } else {
            // handle other activity result events
            switch (requestCode) {
                case multiCheckOutRequestCode:
                    if (resultCode == RESULT_OK)
                        finish();
                    break;

            }
        }
    }
    /**
     * Only null and "" count as empty, so whitespace-only content passes.
     */
    private boolean isNonEmpty(String s){return (s!= null && !s.equals(""));}
    private void downloadPhoto() {
        try {
            File dirPath = new File(getApplicationContext().getExternalFilesDir(null),
                    getString(R.string.sdcard_dir_name_credentials_images));
            String imageName;
            // Only guests with a photo name reach a download. Quick credentials do nothing here.
            if (guest != null && AppUtils.isValidText(guest.getPhoto())) {
                if (AppUtils.isValidText(guest.getCDNURL())) {
                    // The file name is whatever follows "UserImages", whose length is 10. For
                    // example, "a/UserImages/p1.jpg" gives "/p1.jpg".
                    int index = guest.getCDNURL().indexOf("UserImages") + 10;
                    imageName = guest.getCDNURL().substring(index, guest.getCDNURL().length());
                    URL url = new URL(guest.getCDNURL());
                    ImageDownloadTask downloadTask = new ImageDownloadTask(this, url, imageName, new ImageDownloadTask.ImageListener() {
                        @Override
                        public void onSuccess(String fileName) {
                            openFullScreenImage();
                        }

                        @Override
                        public void onFailure() {
                            AppUtils.showMessage(ActScanDetailView.this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.image_not_available));
                        }
                    }, dirPath);
                    downloadTask.execute();
                } else if (AppUtils.isValidText(guest.getPhoto())) {
                    imageName = guest.getPhoto();
                    // Without a stored URL, the address is built from the account id and the photo
                    // name, and the file is saved under that name.
                    String cdnURL = "https://media-portal.example"
                            + getString(R.string.url_media_path)
                            + appPreferences.getString("account_id")
                            + getString(R.string.url_guest_image_path)
                            + imageName;
                    URL url = new URL(cdnURL);
                    ImageDownloadTask downloadTask = new ImageDownloadTask(this, url, imageName, new ImageDownloadTask.ImageListener() {
                        @Override
                        public void onSuccess(String fileName) {
                            openFullScreenImage();
                        }

                        @Override
                        public void onFailure() {
                            AppUtils.showMessage(ActScanDetailView.this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.image_not_available));

                        }
                    }, dirPath);
                    downloadTask.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void openFullScreenImage() {
        Intent showImageIntent = new Intent(this, ActFullScreenImage.class);
        // Passes the guest's photo name, which also names the cached file in the credentials image
        // folder.
        showImageIntent.putExtra("imageName", guest.getPhoto());
        startActivity(showImageIntent);
    }

    /**
     * Despite its name, this records the scan. On Plus accounts, a scan-only row is written as
     * soon as evaluation ends if there is no earlier check-in here or access was granted. The
     * remaining case, an earlier check-in with a denial, is recorded by recordScanOnClose.
     */
    public void setupToolbar() {
        if (appPreferences.getString("account_module")
                .equalsIgnoreCase("GuestListPlus"))
            if (firstScan == null || accessGranted) {
                recordScanOnly();
            }
    }

    /**
     * Covers the case setupToolbar skips. For Plus accounts with an earlier check-in at this
     * location and a denied scan, the row is written when the screen is closed. Basic accounts
     * record nothing here.
     */
    public void recordScanOnClose(){
        if(appPreferences.getString("account_module")
                .equalsIgnoreCase("GuestListPlus"))
            if (firstScan != null && !accessGranted) {// if first scan != null and access not granted
                recordScanOnly();
            }
    }
}
