/*
 * Downloads the account's data from the server into the local database, one data set after
 * another, and shows a donut progress row for each set. Each download method queues a Volley
 * request, and its success, failure or error callback starts the next method, so those calls alone
 * fix the order. Guest types through capacity limits come first, then paged access templates,
 * contacts, devices, communicator devices, paged quick and reusable credentials for non-GuestList
 * accounts, paged guests and scans, permissions and badge printing. Parsed data is written on the
 * TaskExecutor worker pool. The last step opens ActSelectLocation through a main-looper handler.
 */
package com.zenrano.guestlist.activites;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.ProgressRequest;
import com.zenrano.guestlist.MyApplication;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.models.accesslevels.AccessLevel;
import com.zenrano.guestlist.models.accesslevels.AccessLevelFacilities;
import com.zenrano.guestlist.models.accesslevels.AccessLevelLocations;
import com.zenrano.guestlist.models.accesslevels.AccessLevels;
import com.zenrano.guestlist.models.accesslevels.AccessLevelsDepartments;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetails;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsAccessLevelsMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsAccessTimesMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsEventMarkersMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsEventTypesMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsSpecificDaysMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplate;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplateDepartmentMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplateDeviceMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplateFacilityMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplates;
import com.zenrano.guestlist.models.capacitylimits.CapacityLimit;
import com.zenrano.guestlist.models.capacitylimits.CapacityLimits;
import com.zenrano.guestlist.models.capacitylimits.CapacityLocationMapping;
import com.zenrano.guestlist.models.communicatordevices.CommunicatorDevice;
import com.zenrano.guestlist.models.communicatordevices.CommunicatorDeviceFacility;
import com.zenrano.guestlist.models.communicatordevices.CommunicatorDevices;
import com.zenrano.guestlist.models.contacts.Contact;
import com.zenrano.guestlist.models.contacts.ContactDepartment;
import com.zenrano.guestlist.models.contacts.ContactFacility;
import com.zenrano.guestlist.models.contacts.Contacts;
import com.zenrano.guestlist.models.credentials.AccessDetailAccessLevels;
import com.zenrano.guestlist.models.departments.Department;
import com.zenrano.guestlist.models.departments.DepartmentFacilities;
import com.zenrano.guestlist.models.departments.Departments;
import com.zenrano.guestlist.models.devices.Device;
import com.zenrano.guestlist.models.devices.Devices;
import com.zenrano.guestlist.models.devices.FacilityDevice;
import com.zenrano.guestlist.models.eventmarkers.AccountMarker;
import com.zenrano.guestlist.models.eventmarkers.AccountMarkers;
import com.zenrano.guestlist.models.eventmarkers.DailyMarkerFacilityMapping;
import com.zenrano.guestlist.models.events.Event;
import com.zenrano.guestlist.models.events.Events;
import com.zenrano.guestlist.models.eventtypes.EventFacilities;
import com.zenrano.guestlist.models.eventtypes.EventType;
import com.zenrano.guestlist.models.eventtypes.EventTypes;
import com.zenrano.guestlist.models.guests.AccessDetailAccessTime;
import com.zenrano.guestlist.models.guests.AccessDetailEventMarker;
import com.zenrano.guestlist.models.guests.AccessDetailEventType;
import com.zenrano.guestlist.models.guests.AccessDetailSpecificDays;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.GuestDepartments;
import com.zenrano.guestlist.models.guests.GuestFacilities;
import com.zenrano.guestlist.models.guests.GuestMatchingAccessLevels;
import com.zenrano.guestlist.models.guests.Guests;
import com.zenrano.guestlist.models.guests.IssueHistory;
import com.zenrano.guestlist.models.guesttypes.GuestType;
import com.zenrano.guestlist.models.guesttypes.GuestTypes;
import com.zenrano.guestlist.models.locations.Location;
import com.zenrano.guestlist.models.locations.Locations;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.models.quickCredentials.QuickCredential;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialDepartments;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialFacilities;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialMatchingAccessLevels;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentials;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredential;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredentialFacilityMapping;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredentials;
import com.zenrano.guestlist.models.scan.Scan;
import com.zenrano.guestlist.models.scan.ScanAccessLevel;
import com.zenrano.guestlist.models.scan.Scans;
import com.zenrano.guestlist.models.userpermissions.Permission;
import com.zenrano.guestlist.models.userpermissions.Permissions;
import com.zenrano.guestlist.util.AlertActivity;
import com.zenrano.guestlist.util.DonutProgress;
import com.zenrano.guestlist.util.Logger;
import com.zenrano.guestlist.util.FileUtils;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Relies on ActBase for appSettings and contentFrame. appSettings supplies the access token,
 * account id, account module and login type, and also stores paging cursors, cutoffs and flags
 * written here. contentFrame receives the inflated download screen.
 */
public class ActDataDownload extends ActBase {

    private final long delayMillis = 0L;
    /**
     * Request code passed to AppUtils.requestPermission and matched as a case label in
     * onRequestPermissionsResult. A switch label needs a compile-time constant, which this final
     * int with a literal initializer is.
     */
    private final int storagePermissionRequestCode = 112;
    /**
     * Stays null until downloadBadgePrintEnable has received its response or error. onResume
     * checks it, so returning to the screen earlier does nothing, and returning after that point
     * re-sends the navigation message.
     */
    private Handler navigationHandler;
    /**
     * Created in initViews, which runs from onCreate on the main thread. Runnables posted to it,
     * such as donut updates and the end of the scan step, therefore run on the UI thread.
     */
    private Handler mainHandler;
    private DonutProgress guestTypeProgress;
    private DonutProgress departmentsProgress;
    private DonutProgress eventTypesProgress;
    private DonutProgress accessLevelsProgress;
    private DonutProgress eventMarkersProgress;
    private DonutProgress dailyMarkersProgress;
    private DonutProgress locationsProgress;
    private DonutProgress accessTemplatesProgress;
    private DonutProgress downloadEventsProgress;
    private DonutProgress capacityLimitsProgress;
    private DonutProgress reusableCredentialsProgress;
    private DonutProgress contactsProgress;
    private DonutProgress devicesProgress;
    private DonutProgress quickCredentialProgress;
    private DonutProgress credentialsProgress;
    private DonutProgress scansProgress;
    private DonutProgress permissionsProgress;
    private DonutProgress badgePrintProgress;
    private DonutProgress communicatorDevicesProgress;
    private RelativeLayout guestTypeLayout;
    private RelativeLayout departmentsLayout;
    private RelativeLayout accessLevelsLayout;
    private RelativeLayout eventTypesLayout;
    private RelativeLayout downloadEventsLayout;
    private RelativeLayout eventMarkersLayout;
    private RelativeLayout dailyMarkersLayout;
    private RelativeLayout locationsLayout;
    private RelativeLayout accessTemplatesLayout;
    private RelativeLayout reusableCredentialsLayout;
    private RelativeLayout capacityLimitsLayout;
    private RelativeLayout contactsLayout;
    private RelativeLayout devicesLayout;
    private RelativeLayout quickCredentialLayout;
    private RelativeLayout credentialsLayout;
    private RelativeLayout scansLayout;
    private RelativeLayout permissionsLayout;
    private RelativeLayout badgePrintLayout;
    private ScrollView scrollView;
    /**
     * Set by createImageDirectory to the folder it last created. downloadContactImages reads it,
     * so the contact folder must be created right before that call. When external storage is
     * unavailable it keeps its previous value, which is null before the first successful call.
     */
    private File sdcardDir;
    /**
     * Running total of templates received over all pages, divided by the server's total to get the
     * percentage. It is never reset, so it counts from the creation of this activity.
     */
    private int accessTemplatesCount = 0;
    private int quickCredentialsCount = 0;
    /**
     * Page counter for the quick-credential progress estimate. It starts at 1 and is raised only
     * while it is below the computed iteration count.
     */
    private int quickCredentialIteration = 1;
    /**
     * Cutoff taken from the local last-updated date on the first quick-credential page and resent
     * with every later page. All pages of a run therefore share one cutoff, even after the inserts
     * of earlier pages change the stored date.
     */
    private String quickCredentialLastUpdated = "";
    private int reusableCredentialsCount = 0;
    /**
     * Cutoff for reusable-credential pages, captured on the first page and reused by later pages,
     * like quickCredentialLastUpdated.
     */
    private String reusableCredentialLastUpdated = "";
    private int guestsCount = 0;
    /**
     * Page counter for the guest progress estimate. It starts at 1 and is raised only while it is
     * below the rounded-up page count.
     */
    private int guestIteration = 1;
    /**
     * Cutoff for the pages of today's guests, captured when MaxGuestId is empty and resent with
     * each later page.
     */
    private String guestLastUpdated = "";
    /**
     * Running total of scans received, divided by the server's total scan count to get the scan
     * percentage.
     */
    private int scansCount = 0;
    /**
     * Set by checkStoragePermission or onRequestPermissionsResult before the chain starts. When
     * false, contact and guest images are neither downloaded nor deleted, but their records are
     * still stored.
     */
    private boolean storagePermissionGranted;
    private RelativeLayout communicatorDevicesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setupToolbar. setupToolbar can start the chain at once, and
        // its first step scrolls to rows and updates donuts that initViews looks up.
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar();
    }

    /**
     * Loads login data for the stored account id, then checks the storage permission. That check
     * either starts the download chain immediately or asks the user, and
     * onRequestPermissionsResult starts the chain later.
     */
    private void setupToolbar() {
        LoginDataEntity loginDataEntity = new LoginDataEntity();
        loginDataEntity.loadData(appSettings.getString("account_id"));
        checkStoragePermission();

        // Runs after the first request may already be queued. Adding to the queue does not deliver
        // a response, and Volley delivers responses through the main thread by default, so these
        // deletions finish before any guest-type response is handled.
        deleteOldRecords();

    }

    /**
     * Formats the current day as yyyy-MM-dd in Locale.US, so the digits stay ASCII whatever the
     * device locale. The same string goes to the deleteFromdB methods of guests, scans and quick
     * credentials, which decide what is removed relative to that date.
     */
    private void deleteOldRecords() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();
        String deletionDate = simpleDateFormat.format(date).toString();
        new Guests().deleteFromdB(deletionDate);
        Scans scans = new Scans();
        // Scans takes the table and column names as arguments, so one method clears both the scans
        // table by scan_download_date and the scan_access_level table by date.
        scans.deleteFromdB(deletionDate, "scans", "scan_download_date");
        scans.deleteFromdB(deletionDate, "scan_access_level", "date");
        QuickCredentials quickCredentials = new QuickCredentials();
        quickCredentials.deleteFromdB(deletionDate);
    }

    // Copy of the request parameters with the access token hidden, for logging.
    private static Map<String, String> maskedParams(Map<String, String> params) {
        // The real token stays in the caller's map, which is what the request sends. Only this
        // copy is altered.
        Map<String, String> masked = new HashMap<String, String>(params);
        // The check keeps an absent token absent from the log, instead of logging a masked entry
        // for a key that was never sent.
        if (masked.containsKey("access_token")) {
            masked.put("access_token", "***");
        }
        return masked;
    }

    private void initViews() {
        // A Handler built without a looper binds to the calling thread's looper. This runs from
        // onCreate on the main thread, so posts go to the UI thread.
        mainHandler = new Handler();
        // Inflate the custom view:
        View wizard = View.inflate(this, R.layout.act_data_download, null);
        // The download screen is added into ActBase's contentFrame instead of replacing the
        // activity's whole content view.
        contentFrame.addView(wizard);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.download_activity));
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView1);

        // Every row is the same included layout with the same child ids. The title and the donut
        // are therefore looked up inside each row; a lookup on the activity would only find the
        // first row's views.
        guestTypeLayout = (RelativeLayout) findViewById(R.id.customProgressBarGuestType);
        TextView txtTitle = (TextView) guestTypeLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitle.setText(getResources().getString(R.string.label_guest_type));
        guestTypeProgress = (DonutProgress) guestTypeLayout.findViewById(R.id.donut_progress);

        departmentsLayout = (RelativeLayout) findViewById(R.id.customProgressBarDepartment);
        TextView txtTitleDepartment = (TextView) departmentsLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleDepartment.setText(getResources().getString(R.string.label_departments));
        departmentsProgress = (DonutProgress) departmentsLayout.findViewById(R.id.donut_progress);

        accessLevelsLayout = (RelativeLayout) findViewById(R.id.customProgressBarAccessLevels);
        TextView txtTitleAccessLevels = (TextView) accessLevelsLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleAccessLevels.setText(getResources().getString(R.string.label_access_levels));
        accessLevelsProgress = (DonutProgress) accessLevelsLayout.findViewById(R.id.donut_progress);

        eventTypesLayout = (RelativeLayout) findViewById(R.id.customProgressBarEventTypes);
        TextView txtTitleEventTypes = (TextView) eventTypesLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleEventTypes.setText(getResources().getString(R.string.label_event_types));
        eventTypesProgress = (DonutProgress) eventTypesLayout.findViewById(R.id.donut_progress);

        downloadEventsLayout = (RelativeLayout) findViewById(R.id.customProgressBarDownloadEvents);
        TextView txtTitleDownloadEvents = (TextView) downloadEventsLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleDownloadEvents.setText(getResources().getString(R.string.label_download_events));
        downloadEventsProgress = (DonutProgress) downloadEventsLayout.findViewById(R.id.donut_progress);

        eventMarkersLayout = (RelativeLayout) findViewById(R.id.customProgressBarEventMarkers);
        TextView txtTitleEventMarkers = (TextView) eventMarkersLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleEventMarkers.setText(getResources().getString(R.string.label_event_markers));
        eventMarkersProgress = (DonutProgress) eventMarkersLayout.findViewById(R.id.donut_progress);

        dailyMarkersLayout = (RelativeLayout) findViewById(R.id.customProgressBarDailyMarkers);
        TextView txtTitleDailyMarkers = (TextView) dailyMarkersLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleDailyMarkers.setText(getResources().getString(R.string.label_daily_markers));
        dailyMarkersProgress = (DonutProgress) dailyMarkersLayout.findViewById(R.id.donut_progress);

        capacityLimitsLayout = (RelativeLayout) findViewById(R.id.customProgressBarCapacityLimit);
        TextView txtTitleCapacityLimits = (TextView) capacityLimitsLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleCapacityLimits.setText(getResources().getString(R.string.label_capacity_limit));
        capacityLimitsProgress = (DonutProgress) capacityLimitsLayout.findViewById(R.id.donut_progress);

        locationsLayout = (RelativeLayout) findViewById(R.id.customProgressBarLocations);
        TextView txtTitleLocations = (TextView) locationsLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleLocations.setText(getResources().getString(R.string.label_locations));
        locationsProgress = (DonutProgress) locationsLayout.findViewById(R.id.donut_progress);

        accessTemplatesLayout = (RelativeLayout) findViewById(R.id.customProgressBarAccessTemplates);
        TextView txtTitleAccessTemplates = (TextView) accessTemplatesLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleAccessTemplates.setText(getResources().getString(R.string.label_access_templates));
        accessTemplatesProgress = (DonutProgress) accessTemplatesLayout.findViewById(R.id.donut_progress);

        reusableCredentialsLayout = (RelativeLayout) findViewById(R.id.customProgressBarReusableCredentials);
        TextView txtTitleReusable = (TextView) reusableCredentialsLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleReusable.setText(getResources().getString(R.string.label_reusable_credentials));
        reusableCredentialsProgress = (DonutProgress) reusableCredentialsLayout.findViewById(R.id.donut_progress);
        // For the GuestList module the reusable-credential row and the border below it are hidden.
        // While the module setting is GuestList, the chain does not call
        // downloadReusableCredentials.
        if (appSettings.getString("account_module").equalsIgnoreCase("GuestList")) {
            reusableCredentialsLayout.setVisibility(View.GONE);
            (findViewById(R.id.borderBelowReusableCredential)).setVisibility(View.GONE);
        }

        contactsLayout = (RelativeLayout) findViewById(R.id.customProgressBarContacts);
        TextView txtTitleContacts = (TextView) contactsLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleContacts.setText(getResources().getString(R.string.label_contacts));
        contactsProgress = (DonutProgress) contactsLayout.findViewById(R.id.donut_progress);

        devicesLayout = (RelativeLayout) findViewById(R.id.customProgressBarDevice);
        TextView txtTitleDevices = (TextView) devicesLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleDevices.setText(getResources().getString(R.string.label_devices));
        devicesProgress = (DonutProgress) devicesLayout.findViewById(R.id.donut_progress);

        quickCredentialLayout = (RelativeLayout) findViewById(R.id.customProgressBaQuickCredential);
        TextView txtTitleQuickCredential = (TextView) quickCredentialLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleQuickCredential.setText(getResources().getString(R.string.label_quick_credential));
        quickCredentialProgress = (DonutProgress) quickCredentialLayout.findViewById(R.id.donut_progress);
        // The quick-credential row is hidden for GuestList as well, because
        // downloadCommunicatorDevices sends that module straight to today's guests.
        if (appSettings.getString("account_module").equalsIgnoreCase("GuestList")) {
            quickCredentialLayout.setVisibility(View.GONE);
            (findViewById(R.id.borderBelowQuickCredential)).setVisibility(View.GONE);
        }

        credentialsLayout = (RelativeLayout) findViewById(R.id.customProgressBarCredentials);
        TextView txtTitleCredentials = (TextView) credentialsLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleCredentials.setText(getResources().getString(R.string.label_credential));
        credentialsProgress = (DonutProgress) credentialsLayout.findViewById(R.id.donut_progress);

        scansLayout = (RelativeLayout) findViewById(R.id.customProgressBarScans);
        TextView txtTitleScans = (TextView) scansLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleScans.setText(getResources().getString(R.string.label_scans));
        scansProgress = (DonutProgress) scansLayout.findViewById(R.id.donut_progress);

        permissionsLayout = (RelativeLayout) findViewById(R.id.customProgressPermissions);
        TextView txtTitlePermissions = (TextView) permissionsLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitlePermissions.setText(getResources().getString(R.string.label_permissions));
        permissionsProgress = (DonutProgress) permissionsLayout.findViewById(R.id.donut_progress);

        communicatorDevicesLayout = (RelativeLayout) findViewById(R.id.customProgressBarCommunicatorDevice);
        TextView txtTitleCommunicatorDevices = (TextView) communicatorDevicesLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleCommunicatorDevices.setText(getResources().getString(R.string.label_communicator_devices));
        communicatorDevicesProgress = (DonutProgress) communicatorDevicesLayout.findViewById(R.id.donut_progress);

        badgePrintLayout = (RelativeLayout) findViewById(R.id.customProgressBadgePrintEnable);
        TextView txtTitleBadgePrintEnable = (TextView) badgePrintLayout.findViewById(R.id.txtTemplateNameDataDownload);
        txtTitleBadgePrintEnable.setText(getResources().getString(R.string.label_badge_print_enable));
        badgePrintProgress = (DonutProgress) badgePrintLayout.findViewById(R.id.donut_progress);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // If the last step ran while the activity was not resumed, navigation was held back. This
        // sends the same 1121 message on return, so ActSelectLocation still opens. Before the last
        // step the handler is null and resuming does nothing.
        if (navigationHandler != null) {
            navigationHandler.sendEmptyMessage(1121);
        }
    }

    /**
     * Brings the row of the step that is starting into view. Nothing happens if any part of the
     * row is already visible, or on the Nexus 6P model. Otherwise a smooth scroll is posted to the
     * ScrollView.
     */
    private void scrollToLayout(final RelativeLayout layout) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        Logger.debug("Build Model", "Device model name:-" + Build.MODEL);
        // getLocalVisibleRect returns true when some part of the row is visible, and it overwrites
        // the rectangle that getHitRect filled.
        if (layout.getLocalVisibleRect(scrollBounds) || TextUtils.equals(Build.MODEL, "Nexus 6P")) {

        } else {
            // Posting defers the scroll to the view's message queue, so it runs after pending
            // layout passes, when getTop holds the laid-out position.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.setSmoothScrollingEnabled(true);
                    // Targets the row's top about 350 px above the bottom of a screen-high window.
                    // With a row top of 2400 and a 1920 px display the target is 2400 - (1920 -
                    // 350) = 830. smoothScrollTo clamps targets that lie beyond the ends of the
                    // content.
                    scrollView.smoothScrollTo(0, layout.getTop() - (getResources().getDisplayMetrics().heightPixels - 350));
                }
            });
        }
    }

    /**
     * First step of the chain. Every step's request carries the access token, api_type "device"
     * and, except the badge step, device_api_mode "production". Incremental steps add
     * last_updated_on only when the local store returns a non-empty date, so an empty store gets
     * the full set.
     */
    private void downloadGuestTypes() {
        GuestTypes guestTypes = new GuestTypes();
        String url = "https://server.example" + getString(R.string.url_guest_type);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appSettings.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        String lastUpdated = guestTypes.getLastUpdatedDate();
        if (!TextUtils.isEmpty(lastUpdated)) {
            params.put("last_updated_on", lastUpdated);
        }
        // Logs through maskedParams, so the token stays out of the log while params goes out
        // unchanged.
        Logger.debug("download", "GuestTypes Ip:-" + url + maskedParams(params).toString());
        scrollToLayout(guestTypeLayout);
        ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("response guetst types", "" + response.toString());
                // ModelParserBuilder needs each model class registered before it builds the
                // parser. Here only GuestType is registered for the items inside GuestTypes.
                final GuestTypes guestTypes = new ModelParserBuilder()
                        .register(GuestType.class)
                        .build()
                        .parse(response.toString(), GuestTypes.class);
                // Only a success status stores data. The insert goes to the worker pool and the
                // next step starts at once, so the database write and the next request overlap.
                if (response.optString("status").equals("success")) {
                    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            guestTypes.insertOrUpdatetoDb();
                        }
                    });
                    downloadDepartments();
                } else {
                    Logger.debug("status failure guest type ", ":-" + guestTypes.toString());
                    // Error codes are compared as strings. Code 115 shows the reset alert and then
                    // reaches the else of the 118 test, so the chain still continues. Code 118
                    // shows the alert and stops the chain here. Any other code continues.
                    if (response.optString("code").equals("115")) {
                        showDeviceResetAlert();
                    }
                    if(response.optString("code").equals("118")){
                        showDeviceResetAlert();
                    }else{
                        downloadDepartments();
                    }
                }

            }
        }, new ProgressRequest.ProgressListnere() {
            // Each progress value is posted to mainHandler, so the donut changes on the UI thread
            // whatever thread reports the progress.
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guestTypeProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {
            // A network or server error skips storing guest types and moves on, so this step's
            // failure does not halt the chain.
            @Override
            public void onErrorResponse(VolleyError error) {
                downloadDepartments();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Second step. Fetches departments incrementally, stores them with their facility mappings
     * through insertOrUpdateLocationDb, then starts access levels.
     */
    private void downloadDepartments() {
        Departments departments = new Departments();
        String url = "https://server.example" + getString(R.string.url_departments);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appSettings.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        String lastUpdated = departments.getLastUpdatedDate();
        if (!TextUtils.isEmpty(lastUpdated)) {
            params.put("last_updated_on", lastUpdated);
        }
        Logger.debug("download", "Departments :-" + url + maskedParams(params).toString());
        scrollToLayout(departmentsLayout);
        ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("response Departments", "" + response.toString());
                final Departments departments = new ModelParserBuilder()
                        .register(Department.class)
                        .register(DepartmentFacilities.class)
                        .build()
                        .parse(response.toString(), Departments.class);

                // The status comes from the parsed model here, not from the raw JSON as in the
                // guest-type step.
                if (departments.getStatus().equalsIgnoreCase("success")) {
                    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            departments.insertOrUpdateLocationDb();
                        }
                    });
                    downloadAccessLevels();
                } else {
                    Logger.debug("status failure Departments", ":-" + departments.toString());
                    // Same 115 and 118 handling as in downloadGuestTypes: 115 alerts and
                    // continues, 118 alerts and stops.
                    if (response.optString("code").equals("115")) {
                        showDeviceResetAlert();
                    }
                    if(response.optString("code").equals("118")){
                        showDeviceResetAlert();
                    }else{
                        downloadAccessLevels();
                    }
                }
            }
        }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        departmentsProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                downloadAccessLevels();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Fourth step, started by the access-level step. Fetches event types with their facilities
     * incrementally, then starts the events step.
     */
    private void downloadEventTypes() {
        EventTypes eventTypes = new EventTypes();
        String url = "https://server.example" + getString(R.string.url_get_event_types);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appSettings.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");

        String lastUpdated = eventTypes.getLastUpdatedDate();
        if (!TextUtils.isEmpty(lastUpdated)) {
            params.put("last_updated_on", lastUpdated);
        }
        Logger.debug("download", "eventTypes Ip:-" + url + maskedParams(params).toString());
        scrollToLayout(eventTypesLayout);
        ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("response eventTypes ", "" + response.toString());
                final EventTypes eventTypes = new ModelParserBuilder()
                        .register(EventType.class)
                        .register(EventFacilities.class)
                        .build()
                        .parse(response.toString(), EventTypes.class);

                if (eventTypes.getStatus().equalsIgnoreCase("success")) {
                    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            eventTypes.insertOrUpdateDb();
                        }
                    });
                    downloadEvents();
                } else {
                    Logger.debug("status failure event types", ":-" + eventTypes.toString());
                    if (response.optString("code").equals("115")) {
                        showDeviceResetAlert();
                    }
                    if(response.optString("code").equals("118")){
                        showDeviceResetAlert();
                    }else{
                        downloadEvents();
                    }
                }
            }
        }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventTypesProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                downloadEvents();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Fetches events with a fixed event_status of "2" and no last_updated_on, so the whole
     * filtered list is requested on every run and stored through insertIntoDb.
     */
    private void downloadEvents() {
        String url = "https://server.example" + getString(R.string.url_events);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appSettings.getString("access_token"));
        params.put("api_type", "device");
        params.put("event_status", "2");
        params.put("device_api_mode", "production");
        Logger.debug("download", "Events Running n future :-" + url + maskedParams(params).toString());
        scrollToLayout(downloadEventsLayout);
        ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Parsing and dispatch sit inside a try block. An exception is only printed, and
                // this callback then starts no later step.
                try {
                    Logger.debug("response", "Events running n future :-" + response);
                    final Events events = new ModelParserBuilder()
                            .register(Event.class)
                            .build()
                            .parse(response.toString(), Events.class);

                    // Reads "Status" from the raw JSON and compares it to success without regard
                    // to case.
                    if (response.optString("Status").equalsIgnoreCase("success")) {
                        TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                events.insertIntoDb();
                            }
                        });
                        downloadEventMarkers();

                    } else {
                        if (response.optString("code").equals("115")) {
                            showDeviceResetAlert();
                        }
                        if(response.optString("code").equals("118")){
                            showDeviceResetAlert();
                        }else{
                            downloadEventMarkers();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadEventsProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                downloadEventMarkers();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Requests markers with marker_type "1" from the markers URL. downloadDailyMarkers uses the
     * same URL with marker_type "2".
     */
    private void downloadEventMarkers() {
        String url = "https://server.example" + getString(R.string.url_event_markers);
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", appSettings.getString("access_token"));
        param.put("api_type", "device");
        param.put("marker_type", "1");
        param.put("device_api_mode", "production");
        scrollToLayout(eventMarkersLayout);
        Logger.debug("download", "Event Markers :-" + url + maskedParams(param).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST,
                url,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.debug("response", "Event Markers :-" +
                                    response.toString());
                            final AccountMarkers eventMarkers = new ModelParserBuilder()
                                    .register(AccountMarker.class)
                                    .build()
                                    .parse(response.toString(), AccountMarkers.class);

                            if (response.optString("Status").equals("success")) {
                                // An empty list leaves the stored event markers untouched. A
                                // non-empty list replaces them.
                                if (eventMarkers.getMarkers().size() > 0) {
                                    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Every marker is relabelled with type "0" before it
                                            // is stored, so markers requested as type 1 are kept
                                            // locally as type 0. Relabel, delete and insert run in
                                            // this order in one worker task, so the new rows carry
                                            // the local type and only the new set remains.
                                            for (int i = 0; i < eventMarkers.getMarkers().size(); i++) {
                                                eventMarkers.getMarkers().get(i).setMarkerType("0");
                                            }
                                            eventMarkers.deleteAllEventMarkerRecords();
                                            eventMarkers.insertIntoDb();
                                        }
                                    });
                                }
                                downloadDailyMarkers();
                            } else {
                                if (response.optString("code").equals("115")) {
                                    showDeviceResetAlert();
                                }
                                if(response.optString("code").equals("118")){
                                    showDeviceResetAlert();
                                }else{
                                    downloadDailyMarkers();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On an exception the donut is forced to 100 and the chain still goes
                            // on to daily markers, unlike downloadEvents, which stops on an
                            // exception.
                            eventMarkersProgress.setProgress(100);
                            downloadDailyMarkers();
                        }
                    }
                }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventMarkersProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                downloadDailyMarkers();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Same request as the event-marker step but with marker_type "2". It also parses facility
     * mappings and stores the markers under local type "1".
     */
    private void downloadDailyMarkers() {

        final String url = "https://server.example" + getString(R.string.url_event_markers);
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", appSettings.getString("access_token"));
        param.put("api_type", "device");
        param.put("marker_type",
                "2");
        param.put("device_api_mode", "production");

        scrollToLayout(dailyMarkersLayout);

        Logger.debug("download", "Daily Markers :-" + url + maskedParams(param).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST,
                url,
                param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.debug("response", "Daily Markers :-" +
                                    response.toString());
                            // Registering DailyMarkerFacilityMapping lets the parser fill the
                            // facility mappings of each daily marker along with the marker itself.
                            final AccountMarkers dailyMarkers = new ModelParserBuilder()
                                    .register(AccountMarker.class)
                                    .register(DailyMarkerFacilityMapping.class)
                                    .build()
                                    .parse(response.toString(), AccountMarkers.class);

                            if (response.optString("Status").equals("success")) {
                                if (dailyMarkers.getMarkers().size() > 0) {
                                    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Markers requested as type 2 are stored locally as
                                            // type "1".
                                            for (int i = 0; i < dailyMarkers.getMarkers().size(); i++) {
                                                dailyMarkers.getMarkers().get(i).setMarkerType("1");
                                            }
                                            // Deletes only the daily-marker records, so the event
                                            // markers stored by the previous step remain.
                                            dailyMarkers.deleteAllDailyMarkerRecords();
                                            dailyMarkers.insertIntoDb();
                                        }
                                    });
                                }
                                downloadLocations();

                            } else {
                                if (response.optString("code").equals("115")) {
                                    showDeviceResetAlert();
                                }
                                if(response.optString("code").equals("118")){
                                    showDeviceResetAlert();
                                }else{
                                    downloadLocations();                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dailyMarkersProgress.setProgress(100);
                            downloadLocations();
                        }
                    }
                }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dailyMarkersProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                downloadLocations();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Paged download of access templates, started by downloadCapacityLimits with an empty id. A
     * non-empty MaxTemplateId asks for the page after that id and omits last_updated_on. An empty
     * id starts a run filtered by the stored last-updated date, if there is one. Each page with
     * templates triggers the next page; an empty page moves on to contacts.
     */
    private void downloadAccessTemplates(final String MaxTemplateId) {
        LoginDataEntity loginDataEntity = new LoginDataEntity();
        loginDataEntity.loadData(appSettings.getString("account_id"));
        // Supplies only the stored last-updated date. The response is parsed into a separate
        // object inside the listener.
        final AccessTemplates accessTemplates = new AccessTemplates();
        String url = "https://server.example" + getString(R.string.url_access_templates);
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", appSettings.getString("access_token"));
        param.put("api_type", "device");
        param.put("device_api_mode", "production");
        scrollToLayout(accessTemplatesLayout);
        // Both null and empty mean the first page of a run.
        if (MaxTemplateId != null && MaxTemplateId.length() > 0) {
            param.put("MaxTemplateId", MaxTemplateId);

        } else {
            String downloadLastUpdatedDate = accessTemplates.getLastUpdatedDate();
            if (!TextUtils.isEmpty(downloadLastUpdatedDate)) {
                param.put("last_updated_on", downloadLastUpdatedDate);
            }

        }

        Logger.debug("download", "Access Templates :-" + url + maskedParams(param).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST,
                url,
                param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.debug("response", "Access Templates :-" +
                                    response);
                            final AccessTemplates accessTemplates = new ModelParserBuilder()
                                    .register(AccessTemplate.class)
                                    .register(AccessTemplateFacilityMapping.class)
                                    .register(AccessTemplateDepartmentMapping.class)
                                    .register(AccessTemplateDeviceMapping.class)
                                    .register(AccessLevelDetails.class)
                                    .register(AccessLevelDetailsAccessTimesMapping.class)
                                    .register(AccessLevelDetailsEventMarkersMapping.class)
                                    .register(AccessLevelDetailsEventTypesMapping.class)
                                    .register(AccessLevelDetailsSpecificDaysMapping.class)
                                    .register(AccessLevelDetailsAccessLevelsMapping.class)
                                    .build()
                                    .parse(response.toString(), AccessTemplates.class);

                            if (accessTemplates.getStatus().equalsIgnoreCase("success")) {
                                // Progress is the running count over the server's total. A total
                                // of 250 with pages of 100, 100 and 50 gives 40, 80 and 100. A
                                // total of 0 with an empty page gives 0.0/0.0, which is NaN and
                                // becomes 0 after the int cast.
                                int totalAccessTemplate = accessTemplates.getTotalTemplate();
                                accessTemplatesCount = accessTemplatesCount + accessTemplates.getAccessTemplates().size();
                                int percentage = (int) (accessTemplatesCount * 1.0 / (totalAccessTemplate * 1.0) * 100);
                                accessTemplatesProgress.setProgress(percentage);
                                Logger.debug("accessTemplatedDownload", "Size :-" + accessTemplatesCount);
                                if (accessTemplates.getAccessTemplates().size() != 0) {


                                    // The loop body runs once. The worker task stores this page
                                    // and then requests the next page from the worker thread, so
                                    // the next request is queued only after this page is written.
                                    boolean needMoreData = true;
                                    while (needMoreData) {
                                        TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                accessTemplates.insertIntoDb();
                                                // The next id is sent exactly as the server returned
                                                // it, without the CipherUtils call used by the
                                                // credential and guest steps.
                                                downloadAccessTemplates(accessTemplates.getMaxTemplateId());
                                            }
                                        });
                                        needMoreData = false;
                                    }
                                } else {
                                    // An empty page ends paging. The donut is forced to 100
                                    // whatever the counts reached.
                                    accessTemplatesProgress.setProgress(100);
                                    downloadContacts();
                                }
                            } else {
                                if (response.optString("code").equals("115")) {
                                    showDeviceResetAlert();
                                }
                                if(response.optString("code").equals("118")){
                                    showDeviceResetAlert();
                                }else{
                                    downloadContacts();
                                }
                            }
                        } catch (Exception e) {
                            // An exception while parsing or dispatching is only printed, and no
                            // next step is started from this callback.
                            e.printStackTrace();

                        }
                    }
                }, null, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                downloadContacts();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Third step. Fetches access levels incrementally with their facility, department and location
     * mappings, stores them through insertOrUpdateLocationDb, then starts event types.
     */
    private void downloadAccessLevels() {
        AccessLevels accessLevels = new AccessLevels();
        String url = "https://server.example" + getString(R.string.url_get_access_level);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appSettings.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        String lastUpdated = accessLevels.getLastUpdatedDate();
        if (!TextUtils.isEmpty(lastUpdated)) {
            params.put("last_updated_on", lastUpdated);
        }
        Logger.debug("download", "accessLevels Ip:-" + url + maskedParams(params).toString());
        scrollToLayout(accessLevelsLayout);
        ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("response accessLevels", "" + response.toString());
                final AccessLevels accessLevels = new ModelParserBuilder()
                        .register(AccessLevel.class)
                        .register(AccessLevelFacilities.class)
                        .register(AccessLevelsDepartments.class)
                        .register(AccessLevelLocations.class)
                        .build()
                        .parse(response.toString(), AccessLevels.class);

                // Reads "Status" from the raw JSON, so the success test does not depend on the
                // parsed model.
                if (response.optString("Status").equalsIgnoreCase("success")) {
                    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            accessLevels.insertOrUpdateLocationDb();
                        }
                    });
                    downloadEventTypes();
                } else {
                    Logger.debug("status failure access levels", ":-" + accessLevels.toString());
                    if (response.optString("code").equals("115")) {
                        showDeviceResetAlert();
                    }
                    if(response.optString("code").equals("118")){
                        showDeviceResetAlert();
                    }else{
                        downloadEventTypes();
                    }
                }
            }
        }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accessLevelsProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                downloadEventTypes();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Follows the daily markers. Fetches locations incrementally, stores them with insertIntoDb,
     * then starts capacity limits.
     */
    private void downloadLocations() {
        Locations locations = new Locations();
        String url = "https://server.example" + getString(R.string.url_locations);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appSettings.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        String lastUpdated = locations.getLastUpdatedDate();
        if (!TextUtils.isEmpty(lastUpdated)) {
            params.put("last_updated_on", lastUpdated);
        }
        Logger.debug("download", "Locations :-" + url + maskedParams(params).toString());
        scrollToLayout(locationsLayout);
        ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An exception here is only printed, and the chain stops at this step.
                try {
                    final Locations locations = new ModelParserBuilder()
                            .register(Location.class)
                            .build()
                            .parse(response.toString(), Locations.class);

                    if (locations.getStatus().equalsIgnoreCase("success")) {
                        TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                locations.insertIntoDb();
                            }
                        });
                        downloadCapacityLimits();
                    } else {
                        if (response.optString("code").equals("115")) {
                            showDeviceResetAlert();
                        }
                        if(response.optString("code").equals("118")){
                            showDeviceResetAlert();
                        }else{
                            downloadCapacityLimits();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        locationsProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                downloadCapacityLimits();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Last step before paging begins. A success, a failure code other than 118 and a network error
     * all call downloadAccessTemplates with an empty id, which starts the template run from its
     * first page.
     */
    private void downloadCapacityLimits() {
        CapacityLimits capacityLimits = new CapacityLimits();
        String url = "https://server.example" + getString(R.string.url_capacity_limits);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appSettings.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        scrollToLayout(capacityLimitsLayout);
        String lastUpdated = capacityLimits.getLastUpdatedDate();
        if (!TextUtils.isEmpty(lastUpdated)) {
            params.put("last_updated_on", lastUpdated);
        }
        Logger.debug("download", "Capacity Limits :-" + url + maskedParams(params).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Logger.debug("response", "Capacity Limit response :-" + response);
                    final CapacityLimits capacityLimits = new ModelParserBuilder()
                            .register(CapacityLimit.class)
                            .register(CapacityLocationMapping.class)
                            .build()
                            .parse(response.toString(), CapacityLimits.class);

                    if (capacityLimits.getStatus().equalsIgnoreCase("success")) {
                        TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                capacityLimits.insertIntoDb();
                            }
                        });
                        // The empty id makes downloadAccessTemplates use the stored last-updated
                        // date instead of a cursor.
                        downloadAccessTemplates("");
                    } else {
                        if (response.optString("code").equals("115")) {
                            showDeviceResetAlert();
                        }
                        if(response.optString("code").equals("118")){
                            showDeviceResetAlert();
                        }else{
                            downloadAccessTemplates("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        capacityLimitsProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                downloadAccessTemplates("");
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);

    }

    /**
     * Fetches contacts incrementally with their department and facility mappings, and their photos
     * when storage is allowed. The whole setup is wrapped in a try, so an exception while building
     * the request is printed and the chain stops at this step.
     */
    private void downloadContacts() {
        try {
            Contacts contacts = new Contacts();
            String last_updated_on = contacts.getLastUpdatedDate();
            String url = "https://server.example" + getString(R.string.url_get_contacts);
            Map<String, String> param = new HashMap<String, String>();
            param.put("access_token", appSettings.getString("access_token"));
            param.put("api_type", "device");
            param.put("device_api_mode", "production");
            // AppUtils.isValidText decides here, instead of TextUtils.isEmpty, whether the stored
            // date is sent.
            if (AppUtils.isValidText(last_updated_on)) {
                param.put("last_updated_on", last_updated_on);
            }
            Logger.debug("download", "Contacts :-" + url + maskedParams(param).toString());
            scrollToLayout(contactsLayout);
            ProgressRequest request = new ProgressRequest(Request.Method.POST,
                    url,
                    param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug("response Contacts", "" + response.toString());
                            final Contacts contacts = new ModelParserBuilder()
                                    .register(Contact.class)
                                    .register(ContactDepartment.class)
                                    .register(ContactFacility.class)
                                    .build()
                                    .parse(response.toString(), Contacts.class);

                            // Success only needs a non-empty "Status", so any status value stores
                            // the contacts and continues. Only a missing status reaches the
                            // error-code checks.
                            if (!TextUtils.isEmpty(response.optString("Status"))) {
                                if (storagePermissionGranted) {
                                    // createImageDirectory must run before downloadContactImages,
                                    // which reads the sdcardDir field that it sets.
                                    createImageDirectory(getString(R.string.sdcard_dir_name_contacts));
                                    downloadContactImages(contacts.getContactList());
                                }
                                TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The try inside the worker task keeps a database
                                        // exception printed there instead of letting it escape the
                                        // pool thread.
                                        try {
                                            contacts.insertIntoDb();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                downloadDevices();
                            } else {
                                if (response.optString("code").equals("115")) {
                                    showDeviceResetAlert();
                                }
                                if(response.optString("code").equals("118")){
                                    showDeviceResetAlert();
                                }else {
                                    downloadDevices();
                                }
                            }
                        }
                    }, new ProgressRequest.ProgressListnere() {
                @Override
                public void onUpdateProgress(final int progress) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contactsProgress.setProgress(progress);
                        }
                    }, 0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    downloadDevices();
                }
            });
            VolleySingleton.getInstance(this).getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a local copy of each contact's photo, or deletes the copy for a contact marked
     * deleted. A photo_url is fetched as given. Otherwise the photo name is appended to the
     * account's UserImages thumbs path on the media server. Decoded bitmaps are written to disk on
     * the worker pool.
     */
    private void downloadContactImages(List<Contact> contactList) {
        try {
            // Captured once, so saves that arrive later still target the contacts folder even
            // after the guest step points sdcardDir at its own folders.
            final File contactsDir = sdcardDir;
            DisplayMetrics dm = new DisplayMetrics();
            // The screen's width and height become the maximum width and height of every
            // ImageRequest in the loop.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int Height = dm.heightPixels;
            for (final Contact contact : contactList) {
                if (contact != null && AppUtils.isValidText(contact.getPhoto_url())) {
                    // The file name keeps everything from the last slash, slash included: a URL
                    // ending in /img/p12.jpg gives /p12.jpg. A URL without a slash gives -1,
                    // substring throws, and the outer catch ends the loop for the remaining
                    // contacts.
                    int start_number = contact.getPhoto_url().lastIndexOf("/");
                    final String fileName = contact.getPhoto_url().substring(start_number, contact.getPhoto_url().length());
                    // A deleted contact is not downloaded. Its file, named the same way, is
                    // removed from the folder.
                    if (!contact.getDeleted()) {
                        ImageRequest imageRequest = new ImageRequest(contact.getPhoto_url(), new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtils.saveBitmap(bitmap, fileName, contactsDir);
                                    }
                                });
                            }
                        }, width, Height, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        });
                        VolleySingleton.getRequestQueue(getApplicationContext()).add(imageRequest);
                    } else {
                        FileUtils.deleteFile(fileName, sdcardDir);
                    }
                } else if (contact != null && AppUtils.isValidText(contact.getPhoto())) {
                    String photo_url = contact.getPhoto();
                    final String fileName = photo_url;
                    String url = "https://server.example" + getString(R.string.url_media_path) + appSettings.getString("account_id") + "/AccountManager/UserImages/thumbs/" + photo_url;
                    if (!contact.getDeleted()) {
                        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtils.saveBitmap(bitmap, fileName, contactsDir);
                                    }
                                });
                            }
                        }, width, Height, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        });
                        VolleySingleton.getRequestQueue(getApplicationContext()).add(imageRequest);
                    } else {
                        FileUtils.deleteFile(fileName, sdcardDir);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps one guest image folder in step with one page of guests. For guests due today, a photo
     * is downloaded, or its file deleted if the guest is deleted. For guests not due today, any
     * local file is deleted. Each page calls it twice, once with full-size and once with thumbnail
     * paths. The sdcardDir parameter hides the field of the same name.
     */
    private void downloadGuestImages(List<Guest> guests, boolean isFullsize, final File sdcardDir) {
        try {

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            final int width = dm.widthPixels;
            final int Height = dm.heightPixels;
            for (final Guest guest : guests) {
                // Only guests with a photo name who are due today are downloaded. A CDN URL, when
                // present, is used instead of a path built from the photo name.
                if (guest != null && AppUtils.isValidText(guest.getPhoto()) && guest.isDueToday()) {
                    String url;
                    String fileName;
                    if (AppUtils.isValidText(guest.getCDNURL())) {
                        int start_number;
                        if (isFullsize) {
                            start_number = guest.getCDNURL().lastIndexOf("/");
                        } else {
                            start_number = guest.getCDNURL().lastIndexOf("/");
                        }

                        // Same naming rule as for contacts: the name keeps its leading slash. The
                        // CDN URL is fetched as given for both image sizes.
                        fileName = guest.getCDNURL().substring(start_number, guest.getCDNURL().length());
                        url = guest.getCDNURL();
                    } else if (AppUtils.isValidText(guest.getPhoto())) {
                        fileName = guest.getPhoto();
                        // Without a CDN URL, the size flag picks between the full-size and the
                        // thumbnail image path from resources, both under the account's media
                        // folder.
                        if (isFullsize) {
                            url = "https://server.example" + getString(R.string.url_media_path) + appSettings.getString("account_id") + getString(R.string.url_guest_image_path) + fileName;
                        } else {
                            url = "https://server.example" + getString(R.string.url_media_path) + appSettings.getString("account_id") + getString(R.string.url_guest_image_thumb_path) + fileName;
                        }

                    } else {
                        return;
                    }
                    String finalUrl = url;
                    final String finalFileName = fileName;
                    // A deleted guest's file is removed from the folder passed in, under the same
                    // name a download would have used.
                    if (!guest.isDeleted()) {
                        ImageRequest imageRequest = new ImageRequest(finalUrl, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtils.saveBitmap(bitmap, finalFileName, sdcardDir);
                                    }
                                });
                            }
                        }, width, Height, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        });
                        VolleySingleton.getRequestQueue(getApplicationContext()).add(imageRequest);
                    } else {
                        FileUtils.deleteFile(fileName, sdcardDir);
                    }
                } else if (guest != null && !guest.isDueToday()) {
                    if (AppUtils.isValidText(guest.getCDNURL())) {
                        int start_number = guest.getCDNURL().lastIndexOf("/");
                        String fileName = guest.getCDNURL().substring(start_number, guest.getCDNURL().length());
                        FileUtils.deleteFile(fileName, sdcardDir);
                    } else if (AppUtils.isValidText(guest.getPhoto())) {
                        FileUtils.deleteFile(guest.getPhoto(), sdcardDir);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches devices incrementally with their facility mappings, stores them on the worker pool,
     * then starts communicator devices. Only code 118 stops the chain here.
     */
    private void downloadDevices() {
        try {
            Devices devices = new Devices();
            String last_updated_on = devices.getLastUpdatedDate();
            String url = "https://server.example" + getString(R.string.url_get_devices);
            Map<String, String> param = new HashMap<String, String>();
            param.put("access_token", appSettings.getString("access_token"));
            param.put("api_type", "device");
            param.put("device_api_mode", "production");
            scrollToLayout(devicesLayout);
            if (AppUtils.isValidText(last_updated_on)) {
                param.put("last_updated_on", last_updated_on);
            }
            Logger.debug("download", "Devices :-" + url + maskedParams(param).toString());
            ProgressRequest request = new ProgressRequest(Request.Method.POST
                    , url
                    , param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.debug("response devices", "" + response.toString());
                    final Devices devices = new ModelParserBuilder()
                            .register(Device.class)
                            .register(FacilityDevice.class)
                            .build()
                            .parse(response.toString(), Devices.class);

                    // The status is null-checked before the comparison, so a response without a
                    // status takes the failure branch.
                    if (devices.getStatus() != null && devices.getStatus().equalsIgnoreCase("success")) {
                        TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    devices.insertIntoDb();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        downloadCommunicatorDevices();
                    } else {
                        if (response.optString("code").equals("115")) {
                            showDeviceResetAlert();
                        }
                        if(response.optString("code").equals("118")){
                            showDeviceResetAlert();
                        }else{
                            downloadCommunicatorDevices();
                        }
                    }
                }
            }, new ProgressRequest.ProgressListnere() {
                @Override
                public void onUpdateProgress(final int progress) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            devicesProgress.setProgress(progress);
                        }
                    }, 0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    downloadCommunicatorDevices();
                }
            });
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches communicator devices incrementally. Afterwards the chain branches on the account
     * module: GuestList accounts go straight to today's guests, others to the quick-credential
     * pages. The same branch is repeated on the failure and error paths, so each outcome reaches
     * the same next step.
     */
    private void downloadCommunicatorDevices() {
        try {
            CommunicatorDevices communicatorDevices = new CommunicatorDevices();
            String last_updated_on = communicatorDevices.getLastUpdatedDate();
            String url = "https://server.example" + getString(R.string.url_get_communicator_devices);
            Map<String, String> param = new HashMap<String, String>();
            param.put("access_token", appSettings.getString("access_token"));
            param.put("api_type", "device");
            param.put("device_api_mode", "production");
            scrollToLayout(communicatorDevicesLayout);
            if (AppUtils.isValidText(last_updated_on)) {
                param.put("last_updated_on", last_updated_on);
            }
            Logger.debug("download", "Communicator Devices :-" + url + maskedParams(param).toString());
            ProgressRequest request = new ProgressRequest(Request.Method.POST
                    , url
                    , param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.debug("Communicator response devices", "" + response.toString());
                    final CommunicatorDevices communicatorDevices = new ModelParserBuilder()
                            .register(CommunicatorDevice.class)
                            .register(CommunicatorDeviceFacility.class)
                            .build()
                            .parse(response.toString(), CommunicatorDevices.class);

                    // The null check sends a response without a status to the failure branch.
                    if (communicatorDevices.getmStatus() != null && communicatorDevices.getmStatus().equalsIgnoreCase("success")) {
                        TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    communicatorDevices.insertIntoDb();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        if (!appSettings.getString("account_module").equalsIgnoreCase("GuestList")) {
                            downloadQuickCredentials("");
                        } else {
                            downloadTodaysGuests("");
                        }
                    } else {
                        if (response.optString("code").equals("115")) {
                            showDeviceResetAlert();
                        }
                        if(response.optString("code").equals("118")){
                            showDeviceResetAlert();
                        }else if (!appSettings.getString("account_module").equalsIgnoreCase("GuestList")) {
                            downloadQuickCredentials("");
                        } else {
                            downloadTodaysGuests("");
                        }
                    }
                }
            }, new ProgressRequest.ProgressListnere() {
                @Override
                public void onUpdateProgress(final int progress) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            communicatorDevicesProgress.setProgress(progress);
                        }
                    }, 0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!appSettings.getString("account_module").equalsIgnoreCase("GuestList")) {
                        downloadQuickCredentials("");
                    } else {
                        downloadTodaysGuests("");
                    }
                }
            });
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged download of quick credentials for the current day. An empty MaxCredentialId starts a
     * run from the stored last-updated date and saves that cutoff in quickCredentialLastUpdated
     * and in appSettings. Later pages send the id the server returned together with the saved
     * cutoff. Paging ends when the server returns an empty id.
     */
    private void downloadQuickCredentials(final String MaxCredentialId) {
        final QuickCredentials quickCredentials = new QuickCredentials();
        String url = "https://server.example" + getString(R.string.url_get_quick_credentials);

        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", appSettings.getString("access_token"));
        param.put("api_type", "device");
        param.put("device_api_mode", "production");
        if (MaxCredentialId != null && MaxCredentialId.length() > 0) {
            param.put("MaxCredentialId", MaxCredentialId);
            // Saved before the request is sent, so the setting holds the cursor of the page being
            // fetched.
            appSettings.put("quick_credential_download_max_id", MaxCredentialId);
            if (!TextUtils.isEmpty(quickCredentialLastUpdated)) {
                param.put("last_updated_on", quickCredentialLastUpdated);
            }
        } else {
            String downloadLastUpdatedDate = quickCredentials.getLastUpdatedDate();
            if (!TextUtils.isEmpty(downloadLastUpdatedDate)) {
                param.put("last_updated_on", downloadLastUpdatedDate);
                quickCredentialLastUpdated = downloadLastUpdatedDate;
                appSettings.put("todays_quick_credential_last_updated_on",quickCredentialLastUpdated);
            }
        }
        Date date = new Date();
        // DownloadDate is the current day as yyyy-MM-dd in Locale.US, sent with every page.
        String downloadDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(date);
        param.put("DownloadDate", downloadDate);
        scrollToLayout(quickCredentialLayout);
        Logger.debug("download ", "Quick Credential :-" + url + maskedParams(param).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST,
                url,
                param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.debug("response", "Quick Credential  :-" +
                                    response);
                            // QuickCredentials itself is registered along with its item and
                            // mapping classes.
                            final QuickCredentials quickCredentials = new ModelParserBuilder()
                                    .register(QuickCredentials.class)
                                    .register(QuickCredential.class)
                                    .register(QuickCredentialFacilities.class)
                                    .register(QuickCredentialDepartments.class)
                                    .register(QuickCredentialMatchingAccessLevels.class)
                                    .build()
                                    .parse(response.toString(), QuickCredentials.class);
                            Logger.debug("quickCred", "" + quickCredentials.toString());

                            if (quickCredentials.getStatus().equalsIgnoreCase("success")) {
                                // Progress assumes pages of 100 and uses integer division: 450
                                // credentials give 4 iterations, so iterations 1, 2 and 3 show 25,
                                // 50 and 75. Iteration 4 is not below 4, and the 100 comes from
                                // the last page. Totals under 200 give 0 or 1 and no intermediate
                                // update.
                                int totalIterations = quickCredentials.getTotalQuickCredentials() / 100;
                                Logger.debug(" total iterations " , "" + totalIterations);
                                if (quickCredentialIteration < totalIterations) {
                                    double tempFraction =( ((1.0)* quickCredentialIteration)*(1.0)) / ((totalIterations*1.0));
                                    Logger.debug(" tempFraction value " , ""+ tempFraction);
                                    int percentage = (int) (tempFraction * 100);
                                    Logger.debug("response", "Percentage :-" + percentage);
                                    quickCredentialProgress.setProgress(percentage);
                                    quickCredentialIteration++;
                                }

                                Logger.debug("Quick Credential download ", "Size :-" + quickCredentialsCount);
                                // Paging goes on while the server returns a non-empty
                                // MaxCredentialId, however many credentials the page held.
                                if (!TextUtils.isEmpty(quickCredentials.getMaxCredentialId())) {


                                    boolean needMoreData = true;
                                    while (needMoreData) {

                                        TaskExecutor.getInstance().workerPool.execute(new Runnable() {

                                            @Override
                                            public void run() {
                                                quickCredentials.insertIntoDb();
                                                // The returned id passes through
                                                // CipherUtils.encryptIfEnabled before it is sent as
                                                // the next cursor. The call is made on the worker
                                                // thread, after the insert.
                                                downloadQuickCredentials(CipherUtils.encryptIfEnabled(quickCredentials.getMaxCredentialId()));
                                            }
                                        });
                                        needMoreData = false;
                                    }
                                } else {
                                    quickCredentialProgress.setProgress(100);
                                    // Reset to empty once paging ends. A non-empty value is left
                                    // only when a run stops before its last page.
                                    appSettings.put("quick_credential_download_max_id", "");
                                    if (!appSettings.getString("account_module").equalsIgnoreCase("GuestList")) {
                                        downloadReusableCredentials("");
                                    } else {
                                        downloadTodaysGuests("");
                                    }
                                }
                                Logger.debug("after while", "req finish");
                            } else {
                                if (response.optString("code").equals("115")) {
                                    showDeviceResetAlert();
                                }
                                if(response.optString("code").equals("118")){
                                    showDeviceResetAlert();
                                }else {
                                    // A failure status other than 118 forces the donut to 100
                                    // before the chain moves on.
                                    quickCredentialProgress.setProgress(100);
                                    if (!appSettings.getString("account_module").equalsIgnoreCase("GuestList")) {
                                        downloadReusableCredentials("");
                                    } else {
                                        downloadTodaysGuests("");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!appSettings.getString("account_module").equalsIgnoreCase("GuestList")) {
                    downloadReusableCredentials("");
                } else {
                    downloadTodaysGuests("");
                }
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Paged download of reusable credentials, reached from the quick-credential step. It uses
     * RTagMaxId as the cursor, reusable_credential_download_max_id as the saved cursor and
     * reusableCredentialLastUpdated as the run's cutoff. Paging ends on an empty page rather than
     * an empty id, and pages are stored with insertOrUpdateIntoDb.
     */
    private void downloadReusableCredentials(final String maxReusableCredentialId) {
        LoginDataEntity loginDataEntity = new LoginDataEntity();
        loginDataEntity.loadData(appSettings.getString("account_id"));
        final ReusableCredentials reusableCredentials = new ReusableCredentials();
        String url = "https://server.example" + getString(R.string.url_reusable_credentials);
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", appSettings.getString("access_token"));
        param.put("api_type", "device");
        param.put("device_api_mode", "production");
        // Null and empty both start a new run from the stored last-updated date. A non-empty id
        // continues the run with the saved cutoff.
        if (maxReusableCredentialId != null && maxReusableCredentialId.length() > 0) {
            param.put("RTagMaxId", maxReusableCredentialId);
            appSettings.put("reusable_credential_download_max_id", maxReusableCredentialId);

            if (!TextUtils.isEmpty(reusableCredentialLastUpdated)) {
                param.put("last_updated_on", reusableCredentialLastUpdated);
            }

        } else {
            String downloadLastUpdatedDate = reusableCredentials.getLastUpdatedDate();
            if (!TextUtils.isEmpty(downloadLastUpdatedDate)) {
                param.put("last_updated_on", downloadLastUpdatedDate);
                reusableCredentialLastUpdated = downloadLastUpdatedDate;
                appSettings.put("todays_reusable_credential_last_updated_on",reusableCredentialLastUpdated);
            }
        }
        scrollToLayout(reusableCredentialsLayout);
        Logger.debug("download", "Reusable Credentials :-" + url + maskedParams(param).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST,
                url,
                param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.debug("response", "Reusable Credentials :-" +
                                    response);
                            final ReusableCredentials reusableCredentials = new ModelParserBuilder()
                                    .register(ReusableCredentials.class)
                                    .register(ReusableCredential.class)
                                    .register(ReusableCredentialFacilityMapping.class)
                                    .build()
                                    .parse(response.toString(), ReusableCredentials.class);

                            // With a non-empty "Status", any value other than success sets the
                            // donut to 100 and moves on to guests. Only a missing status reaches
                            // the error-code checks.
                            if (!TextUtils.isEmpty(response.optString("Status"))) {
                                if (reusableCredentials.getStatus().equalsIgnoreCase("success")) {
                                    int totalCount = reusableCredentials.getTotalReusableCredentials();
                                    reusableCredentialsCount = reusableCredentialsCount + reusableCredentials.getReusableCredentials().size();
                                    // Same running-count percentage as for templates: a total of
                                    // 300 with pages of 120, 120 and 60 gives 40, 80 and 100.
                                    int percentage = (int) (reusableCredentialsCount * 1.0 / (totalCount * 1.0) * 100);
                                    Logger.debug("response", "Percentage :-" + percentage);
                                    reusableCredentialsProgress.setProgress(percentage);
                                    if (reusableCredentials.getReusableCredentials().size() != 0) {

                                        boolean needMoreData = true;
                                        while (needMoreData) {
                                            TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    reusableCredentials.insertOrUpdateIntoDb();
                                                    // The next cursor is the returned RTagMaxId passed
                                                    // through CipherUtils.encryptIfEnabled. It is
                                                    // requested from the worker thread after the page is
                                                    // stored.
                                                    downloadReusableCredentials(CipherUtils.encryptIfEnabled(reusableCredentials.getRTagMaxId()));
                                                }
                                            });
                                            needMoreData = false;
                                        }
                                    } else {
                                        reusableCredentialsProgress.setProgress(100);
                                        appSettings.put("reusable_credential_download_max_id", "");
                                        downloadTodaysGuests("");
                                    }
                                    Logger.debug("reusableCredentialDownload", "Size :-" + reusableCredentialsCount);
                                } else {
                                    reusableCredentialsProgress.setProgress(100);
                                    downloadTodaysGuests("");
                                }
                            } else {
                                // The code checks run in the reverse order of the other steps.
                                // Code 118 shows the alert and then reaches the else of the 115
                                // test, so the chain continues. Code 115 shows the alert and
                                // stops.
                                if (response.optString("code").equals("118")) {
                                    showDeviceResetAlert();
                                }
                                if (response.optString("code").equals("115")) {
                                    showDeviceResetAlert();
                                } else {
                                    reusableCredentialsProgress.setProgress(100);
                                    downloadTodaysGuests("");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                downloadTodaysGuests("");
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }


    /**
     * Paged download of the current day's guests with their access details, issue history,
     * mappings and matching access levels, plus their images when storage is allowed. It uses
     * MaxGuestId, guestLastUpdated and todays_guest_last_updated_on the way the quick-credential
     * step uses its own cursor, cutoff and setting. Paging ends on an empty MaxGuestId, and scans
     * start next.
     */
    private void downloadTodaysGuests(final String MaxGuestId) {
        new Guests();
        String url = "https://server.example" + getString(R.string.url_get_todays_guests);
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", appSettings.getString("access_token"));
        param.put("api_type", "device");
        param.put("device_api_mode", "production");
        // Read on every call, but only used when MaxGuestId is empty; later pages reuse
        // guestLastUpdated.
        String downloadLastUpdatedDate = Guests.getLastUpdatedDate();
        if (MaxGuestId != null && MaxGuestId.length() > 0) {
            param.put("MaxGuestId", MaxGuestId);

            if (!TextUtils.isEmpty(guestLastUpdated)) {
                param.put("last_updated_on", guestLastUpdated);
            }

        } else {

            if (!TextUtils.isEmpty(downloadLastUpdatedDate)) {
                param.put("last_updated_on", downloadLastUpdatedDate);
                guestLastUpdated = downloadLastUpdatedDate;
                appSettings.put("todays_guest_last_updated_on", guestLastUpdated);
            }


        }
        Date date = new Date();
        String downloadDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(date);
        // DownloadDate carries the current day as yyyy-MM-dd in Locale.US on every page.
        param.put("DownloadDate", downloadDate);
        scrollToLayout(credentialsLayout);
        Logger.debug("download", "Today's Guest Credentials :-" + url + maskedParams(param).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST,
                url,
                param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.debug("response", "Guest Credentials :-" +
                                    response);
                            final Guests guests = new ModelParserBuilder()
                                    .register(Guests.class)
                                    .register(Guest.class)
                                    .register(GuestFacilities.class)
                                    .register(GuestDepartments.class)
                                    .register(AccessDetails.class)
                                    .register(AccessDetailAccessTime.class)
                                    .register(AccessDetailEventMarker.class)
                                    .register(AccessDetailEventType.class)
                                    .register(AccessDetailSpecificDays.class)
                                    .register(AccessDetailAccessLevels.class)
                                    .register(IssueHistory.class)
                                    .register(GuestMatchingAccessLevels.class)
                                    .build()
                                    .parse(response.toString(), Guests.class);

                            if (guests.getStatus().equalsIgnoreCase("success")) {
                                // Progress assumes pages of 20 and rounds up. 45 guests give
                                // ceil(2.25) = 3 iterations, so the first two pages show 33 and
                                // 66, and the last page sets 100.
                                int totalIterations = (int) Math.ceil(guests.getTotalGuests() / 20.0);
                                if (guestIteration < totalIterations) {
                                    double tempFraction = ((guestIteration * 1.0) / ((totalIterations * 1.0)));
                                    int percentage = (int) (tempFraction * 100);
                                    credentialsProgress.setProgress(percentage);
                                    guestIteration++;
                                }

                                // Each page creates the full-size and the thumbnail folder, each
                                // before its own downloads start so saves have a target. The same
                                // guest list is handled once for each folder.
                                if (storagePermissionGranted) {
                                    createImageDirectory(getString(R.string.sdcard_dir_name_credentials_images));
                                    downloadGuestImages(guests.getGuest(), true, new File(getApplicationContext().getExternalFilesDir(null), getString(R.string.sdcard_dir_name_credentials_images)));
                                    createImageDirectory(getString(R.string.sdcard_dir_name_credentials_thumb_images));
                                    downloadGuestImages(guests.getGuest(), false, new File(getApplicationContext().getExternalFilesDir(null), getString(R.string.sdcard_dir_name_credentials_thumb_images)));
                                }

                                if (!TextUtils.isEmpty(guests.getMaxGuestId())) {

                                    boolean needMoreData = true;
                                    while (needMoreData) {
                                        TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                guests.insertIntoDb();
                                                String maxId = CipherUtils.encryptIfEnabled(guests.getMaxGuestId());
                                                // The encrypted id is saved in appSettings before
                                                // the next request, and that same encrypted value is
                                                // sent as MaxGuestId.
                                                appSettings.put("guest_download_max_id", maxId);
                                                downloadTodaysGuests(maxId);
                                            }
                                        });

                                        needMoreData = false;
                                    }
                                } else {
                                    credentialsProgress.setProgress(100);
                                    appSettings.put("guest_download_max_id", "");
                                    // Scans start without a cursor, using the stored scan
                                    // last-updated date. That date is passed unchanged through
                                    // every scan page.
                                    downloadScans(null, new Scans().getLastUpdatedDate());

                                }
                                Logger.debug("guest CredentialDownload", "Size :-" + guestsCount);
                            } else if (guests.getStatus().equalsIgnoreCase("fail")) {
                                if (response.optString("code").equals("115")) {
                                    showDeviceResetAlert();
                                }
                                if(response.optString("code").equals("118")){
                                    showDeviceResetAlert();
                                } else {
                                    credentialsProgress.setProgress(100);
                                    downloadScans(null, new Scans().getLastUpdatedDate());
                                }

                            } else {
                                credentialsProgress.setProgress(100);
                                downloadScans(null, new Scans().getLastUpdatedDate());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                downloadScans(null, new Scans().getLastUpdatedDate());
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Paged scans for the current day, sent as ScansForDate. The cursor is omitted when empty.
     * last_updated_on comes from the caller and stays the same for every page of a run. Pages are
     * stored on the worker pool, and paging goes on while the decrypted next id is non-empty.
     */
    private void downloadScans(final String ScanMaxId, final String lastUpdatedDate) {

        String url = "https://server.example" + getString(R.string.url_get_scans);
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", appSettings.getString("access_token"));
        param.put("api_type", "device");
        param.put("device_api_mode", "production");

        if (!TextUtils.isEmpty(ScanMaxId)) {
            param.put("ScanMaxId", ScanMaxId);
        }
        if (!TextUtils.isEmpty(lastUpdatedDate)) {
            param.put("last_updated_on", lastUpdatedDate);
        }

        Date date = new Date();
        String downloadDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(date);
        scrollToLayout(scansLayout);
        param.put("ScansForDate", downloadDate);
        Logger.debug("Scans", "Scans Request:-" + url + maskedParams(param).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST,
                url,
                param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.debug("Scans", "Response:-" + response.toString());
                            final Scans scans = new ModelParserBuilder()
                                    .register(Scan.class)
                                    .register(ScanAccessLevel.class)
                                    .build()
                                    .parse(response.toString(), Scans.class);

                            if (!TextUtils.isEmpty(response.optString("Status"))) {
                                if (scans.getStatus().equalsIgnoreCase("success")) {
                                    // getTotalScans is a string read with Integer.parseInt. A
                                    // non-numeric value throws, the catch prints it, and the chain
                                    // stops. With 500 scans in pages of 200, 200 and 100, progress
                                    // reads 40, 80 and 100.
                                    int totalScans = Integer.parseInt(scans.getTotalScans());
                                    scansCount = scansCount + scans.getScans().size();
                                    int percentage = (int) (scansCount * 1.0 / (totalScans * 1.0) * 100);
                                    Logger.debug("response", "Percentage :-" + percentage);
                                    scansProgress.setProgress(percentage);
                                    if (scans.getScans().size() != 0) {


                                        boolean needMoreData = true;
                                        while (needMoreData) {
                                            TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    scans.insertIntoDb();
                                                    String maxId;
                                                    if (TextUtils.equals("production", "production")) {
                                                        // Only the decrypted copy is tested for emptiness.
                                                        // The next request sends the id exactly as the
                                                        // server returned it.
                                                        maxId = CipherUtils.decrypt(scans.getScanMaxId());
                                                        Logger.info("Scans", "Scan max id:-" + maxId);
                                                    } else {
                                                        maxId = scans.getScanMaxId();
                                                    }
                                                    // An empty decrypted max id ends scan paging and
                                                    // hands the chain to downloadPermissionsStep on
                                                    // the main thread.
                                                    if(!TextUtils.isEmpty(maxId)){
                                                        downloadScans(scans.getScanMaxId(), lastUpdatedDate);
                                                    } else {
                                                        // This branch runs on a worker thread, so the donut
                                                        // update and the next step are posted to
                                                        // mainHandler. The listener-side branches below call
                                                        // downloadPermissionsStep directly.
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                scansProgress.setProgress(100);
                                                                downloadPermissionsStep();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            needMoreData = false;
                                        }
                                    } else {
                                        // An empty page ends paging even if the server returned a
                                        // cursor.
                                        scansProgress.setProgress(100);
                                        downloadPermissionsStep();
                                    }

                                    Logger.debug("scanListDownload", "Size :-" + scansCount);
                                } else {
                                    scansProgress.setProgress(100);
                                    downloadPermissionsStep();
                                }
                            } else {
                                // Same 115 and 118 handling as the early steps: 115 alerts and
                                // continues, 118 alerts and stops.
                                if (response.optString("code").equals("115")) {
                                    showDeviceResetAlert();
                                }
                                if(response.optString("code").equals("118")){
                                    showDeviceResetAlert();
                                }else {
                                    scansProgress.setProgress(100);
                                    downloadPermissionsStep();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error skips the donut update and goes straight to the permission step.
                downloadPermissionsStep();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Runs for every outcome of the scan step. Only accounts with login_type "web" fetch user
     * permissions. For the others the donut is set to 100 and the chain goes to badge printing.
     */
    private void downloadPermissionsStep() {
        scrollToLayout(permissionsLayout);
        if (appSettings.getString("login_type").equalsIgnoreCase("web")) {
            downloadUserPermissions();
        } else {
            permissionsProgress.setProgress(100);
            downloadBadgePrintEnable();
        }
    }

    /**
     * Fetches user permissions in full, without last_updated_on, and stores them with
     * insertIntoDb. Every outcome sets the donut to 100 and moves on to badge printing.
     */
    private void downloadUserPermissions() {
        String url = "https://server.example" + getString(R.string.url_user_permissions);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appSettings.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        Logger.debug("download", "permissions Ip:-" + url + maskedParams(params).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("response permissions", "" + response.toString());
                final Permissions permissions = new ModelParserBuilder()
                        .register(Permission.class)
                        .build()
                        .parse(response.toString(), Permissions.class);
                // Both branches lead to the same step; only a success status writes permissions to
                // the database.
                if (permissions != null && permissions.getStatus().equalsIgnoreCase("success")) {
                    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            permissions.insertIntoDb();
                        }
                    });
                    permissionsProgress.setProgress(100);
                    downloadBadgePrintEnable();
                } else {
                    permissionsProgress.setProgress(100);
                    downloadBadgePrintEnable();
                }
            }
        }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        permissionsProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                permissionsProgress.setProgress(100);
                downloadBadgePrintEnable();
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Last step of the chain. Its request carries only the access token and api_type. Both the
     * response and the error path reset the event state and then navigate.
     */
    private void downloadBadgePrintEnable() {
        scrollToLayout(badgePrintLayout);
        String url = "https://server.example" + getString(R.string.url_badge_print_enable);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appSettings.getString("access_token"));
        params.put("api_type", "device");
        Logger.debug("download", "Badge Print Enable :-" + url + maskedParams(params).toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt returns 0 when BadgeSetting is missing or not a number, so
                // badge_print_enable then holds 0.
                appSettings.put("badge_print_enable", (response.optInt("BadgeSetting")));
                // The handler exists before it can be needed. A resumed activity is sent the
                // message now; otherwise onResume sends it when the user returns.
                initNavigationHandler();
                // resetEvent receives the stored selected event id, and updateCheckInStatus is
                // called with 0 and 0L, on both the success and the error path.
                DbUtil.resetEvent(appSettings.get("selected_event_id"));
                DbUtil.updateCheckInStatus(0, 0L);
                if (MyApplication.getInstance().getActivityResumed()) {
                    navigationHandler.sendEmptyMessage(1121);
                }

            }
        }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(final int progress) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        badgePrintProgress.setProgress(progress);
                    }
                }, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path does the same reset and navigation but leaves badge_print_enable
                // unchanged.
                DbUtil.resetEvent(appSettings.get("selected_event_id"));
                DbUtil.updateCheckInStatus(0, 0L);
                initNavigationHandler();
                if (MyApplication.getInstance().getActivityResumed()) {
                    navigationHandler.sendEmptyMessage(1121);
                }
            }
        });
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    private void initNavigationHandler() {
        // Bound to the main looper, so startActivity runs on the UI thread. Only message 1121
        // starts ActSelectLocation, and each such message, from the last step or from onResume,
        // starts it again.
        navigationHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1121) {
                    startActivity(new Intent(ActDataDownload.this, ActSelectLocation.class));
                }
            }
        };
    }

    /**
     * Starts the chain directly when the permission is already held or the platform has no runtime
     * permissions. Otherwise it only asks, and onRequestPermissionsResult starts the chain after
     * the user answers. The outcome is kept in storagePermissionGranted and, as a string, in
     * appSettings.
     */
    private void checkStoragePermission() {
        if (AppUtils.isMarshmallowOrLater()) {
            if (!AppUtils.hasPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtils.requestPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionRequestCode);
            } else {
                storagePermissionGranted = true;
                appSettings.put("storage_permission", "true");
                downloadGuestTypes();
            }
        } else {
            storagePermissionGranted = true;
            appSettings.put("storage_permission", "true");
            downloadGuestTypes();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The home item returns false without calling the superclass, so ActBase's handling of
            // it is skipped.
            case android.R.id.home:
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The empty body replaces the default behaviour, which finishes the activity, so the back key
     * does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The chain starts after either answer. A denial, or a cancelled request with empty
        // arrays, only turns off image handling and is recorded as "false".
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case storagePermissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted!
                    storagePermissionGranted = true;
                    appSettings.put("storage_permission", "true");
                } else {
                    //permission denied
                    storagePermissionGranted = false;
                    appSettings.put("storage_permission", "false");
                }
                downloadGuestTypes();
                return;
            }
        }
    }

    /**
     * Creates one folder under the app's external files directory and points sdcardDir at it.
     * mkdir creates only the last level, inside the directory that getExternalFilesDir supplies.
     * When external storage is unavailable nothing changes.
     */
    private void createImageDirectory(String dirName) {
        if (FileUtils.isExternalStorageAvailable()) {
            sdcardDir = new File(getApplicationContext().getExternalFilesDir(null), dirName);
            if (!sdcardDir.exists()) {
                sdcardDir.mkdir();
            }
        }
    }


    /**
     * Opens AlertActivity with the device-reset message and marks it non-cancelable. It does not
     * stop the chain itself; each caller decides from the server code whether to start the next
     * step.
     */
    private void showDeviceResetAlert() {
        Intent intent = new Intent(this, AlertActivity.class);
        intent.putExtra("alert_activity_message", getResources().getString(R.string.device_reset_message));
        intent.putExtra("is_dialog_cancelable", false);
        startActivity(intent);
    }
}
