/*
 * Lets the user edit an existing guest that arrives as the serialized "guestObject" extra:
 * onCreate builds the views, lists and listeners through initViews, then populateGuest copies the
 * guest into the form. On save, the form values are copied into newGuest and handed to a task on
 * the shared worker pool; the result comes back as a local broadcast that updateReceiver turns
 * into a toast and, on success, finish(). Reusable credentials are issued and returned through
 * direct Volley POSTs, which update issueHistoryList in place and start sync tasks. Tapping the
 * photo runs a chain of storage permission, camera feature check, camera permission and capture,
 * then the image is resized, rotated and written back. The Boolean tag on fabAddTagInfo records
 * whether the add-tag menu is open, and onClick, onTouch, onBackPressed and the save item all
 * branch on it.
 */
package com.zenrano.guestlist.activites;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.adapter.AccessLevelAdapter;
import com.zenrano.guestlist.adapter.EntitySpinnerAdapter;
import com.zenrano.guestlist.adapter.IssueHistoryAdapter;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.items.ConfirmDialog;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.items.MultiSelectSpinner;
import com.zenrano.guestlist.items.OptionDialog;
import com.zenrano.guestlist.items.SingleSelectSpinner;
import com.zenrano.guestlist.models.departments.Department;
import com.zenrano.guestlist.models.departments.Departments;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.GuestDepartments;
import com.zenrano.guestlist.models.guests.GuestFacilities;
import com.zenrano.guestlist.models.guests.IssueHistory;
import com.zenrano.guestlist.models.guesttypes.GuestType;
import com.zenrano.guestlist.models.guesttypes.GuestTypes;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredential;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.services.sync.GuestSyncTask;
import com.zenrano.guestlist.services.sync.ReusableCredentialSyncTask;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.services.sync.UpdateGuestSyncTask;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CircleImageView;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is used to edit existing guest records
 */
public class ActEditGuest extends ActBase implements View.OnClickListener, View.OnTouchListener {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * differ from REQUEST_FULL_SCREEN_NOTES and REQUEST_TAG_INFO.
     */
    private final int REQUEST_IMAGE_CAPTURE = 100;
    private final int REQUEST_ACCESS_DETAILS = 488;
    /**
     * Request codes passed to AppUtils.requestPermission and matched again in
     * onRequestPermissionsResult to continue the photo chain at the right step.
     */
    private final int PERMISSION_STORAGE = 112, PERMISSION_CAMERA = 198;

    private CircleImageView profilePic;
    private EditText firstName, lastName, guestOf, affiliation, email, cellPhone;
    private TextView departmentText, notesText, tagInfoAlignText;
    private Spinner guestTypeSpinner;
    private MultiSelectSpinner departmentSelector;
    /**
     * Filled in setupDepartments from the local database, filtered by the guest's facility ids;
     * its list size decides whether the department picker opens and whether the form can pass
     * validation.
     */
    private Departments departments = new Departments();
    /**
     * Entity lists behind the department selector and guest type spinner; populateGuest turns
     * stored ids into positions in these lists, so they must be built before it runs.
     */
    private ArrayList<Entity> departmentEntities, guestTypeEntities;
    /**
     * guest is the record shown and may be replaced when ActTagInformation returns; newGuest
     * starts empty and only receives the captured photo name and the values copied in
     * saveNewGuest.
     */
    protected Guest guest = new Guest(), newGuest = new Guest();
    /**
     * File URI handed to the camera as its output target; null until launchCameraIntent runs, and
     * read by onActivityResult, decodeAndRotateBitmap, processCapturedPhoto and the exit dialog in
     * onBackPressed.
     */
    private Uri photoUri;
    /**
     * The last processed photo written to disk; processCapturedPhoto deletes it before writing a
     * newer capture.
     */
    private File photoFile;
    /**
     * Replaced by a new LoadingDialog for each network action or save; the response, error and
     * offline paths of that action are the ones that dismiss it.
     */
    private LoadingDialog progressDialog;
    private AccessLevelAdapter accessAdapter;
    private IssueHistoryAdapter tagInfoAdapter;
    /**
     * The same list instance is handed to AccessLevelAdapter, and the code edits it in place with
     * addAll, clear and remove, so it is never reassigned here.
     */
    private ArrayList<AccessDetails> accessDetailsList = new ArrayList<>();
    /**
     * Replaced by the guest's own list in showIssueHistory; adapter positions from the tag row
     * callbacks index into it, and added or removed items are pushed back with
     * guest.setIssueHistory.
     */
    private ArrayList<IssueHistory> issueHistoryList = new ArrayList<>();
    /**
     * String ids of the guest's facilities, built in setupDepartments; joined with commas they
     * filter both the department query and loadReusableCredentials, so setupDepartments must run
     * first.
     */
    private ArrayList<String> facilityIds;
    /**
     * reusableCredential is only used as the query object; reusableCredentials holds its results
     * and reusableEntities the same items as Entity rows for the picker.
     */
    private ReusableCredential reusableCredential = new ReusableCredential();
    private ArrayList<ReusableCredential> reusableCredentials;
    private ArrayList<Entity> reusableEntities;
    private FloatingActionButton fab, fabAddAccess, fabAddTagInfo, fabAddNewTag, fabAssignCredential;
    private Animation fabOpenAnimation, fabCloseAnimation, rotateForwardAnimation, rotateBackwardAnimation;
    private LinearLayout firstLevelLayout, secondLevelLayout, addTagLayout, fabContainer;
    private CardView newTagCard, assignCredentialCard;
    private NestedScrollView scrollView;

    private final int REQUEST_FULL_SCREEN_NOTES = 145, REQUEST_TAG_INFO = 469;
    /**
     * LASTPAGE passed to ActAddAccess: "ADD" on the new-guest screen.
     */
    protected String lastPage = "EDIT";
    /**
     * Preselected row for the reusable credential picker, -1 for none; loadReusableCredentials
     * sets it to 0 when exactly one credential exists, and no shown code sets it back to -1.
     */
    private int selectedReusableIndex = -1;

    /**
     * Broadcast receiver used to receive the result from async task responsible for updating guest
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only status 0 is handled; an intent without "add_guest_status" gets the default -1
            // and is ignored.
            switch (intent.getIntExtra("add_guest_status", -1)) {
                case 0:
                    Logger.logDebug("Act Update guest", "local broadcast received ");
                    // The save started in saveNewGuest left its dialog open until this broadcast
                    // arrives, so it is closed here before any message.
                    if (progressDialog != null) {
                        progressDialog.dismissAndEnable();
                    }
                    // A sync status of "0" means the save failed: the error text from the
                    // broadcast is shown and the user stays on the form; any other value reports
                    // success and closes the screen.
                    if (intent.getStringExtra("add_guest_sync_status").equals("0")) {
                        Toast.makeText(ActEditGuest.this, intent.getStringExtra("add_guest_error_status"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActEditGuest.this, getResources().getString(R.string.lbl_guest_update), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_guest_new);
        // Without the extra nothing is initialised and the receiver is not registered, so the
        // screen only shows an error message.
        if (getIntent().hasExtra("guestObject")) {

            guest = (Guest) getIntent().getSerializableExtra("guestObject");

            //register receiver for the guest update result
            localBroadcastManager.registerReceiver(updateReceiver, new IntentFilter("COM.ISS247.SAVE_GUEST"));

            // Must precede populateGuest, which reads guestTypeEntities, departmentEntities,
            // departmentSelector and the adapters created during initViews.
            initViews();
            populateGuest();
        } else {
            AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name), "Some error occurred, try again");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restores the visible keyboard mode when the screen is left, undoing the hidden mode set
        // at the start of populateGuest.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Initialize the layout items
     */
    private void initViews() {

        // The toolbar field is declared outside this class; it is kept because expandFabMenu and
        // collapseFabMenu dim and disable it along with the form.
        toolbar = (Toolbar) findViewById(R.id.toolbarEditGuest);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.edit_guest_activity_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        profilePic = (CircleImageView) findViewById(R.id.profilePic);
        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);
        guestOf = (EditText) findViewById(R.id.guestOf);
        affiliation = (EditText) findViewById(R.id.affilation);
        email = (EditText) findViewById(R.id.email);
        cellPhone = (EditText) findViewById(R.id.cellPhone);
        departmentText = (TextView) findViewById(R.id.department);
        notesText = (TextView) findViewById(R.id.notes);

        guestTypeSpinner = (Spinner) findViewById(R.id.guestType);

        firstLevelLayout = (LinearLayout) findViewById(R.id.linearLayoutEditGuestFirstLevel);
        secondLevelLayout = (LinearLayout) findViewById(R.id.linearLayoutEditGuestSecondLevel);
        addTagLayout = (LinearLayout) findViewById(R.id.linearLayoutAddTag);
        fabContainer = (LinearLayout) findViewById(R.id.linearLayoutFABContainer);
        tagInfoAlignText = (TextView) findViewById(R.id.textViewTagInformationForAlign);

        LinearLayout tagInfoListLayout = (LinearLayout) findViewById(R.id.linearLayoutTagInfoListLayout);

        // For the "GuestList" account module the tag section and its menu are hidden, and the
        // second block is anchored below the first so no gap is left; adjustButtonMargins then
        // does nothing because tagInfoAlignText is gone.
        if (preferences.getString("account_module").equals("GuestList")) {
            tagInfoListLayout.setVisibility(View.GONE);
            tagInfoAlignText.setVisibility(View.GONE);
            fabContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) secondLevelLayout.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.linearLayoutEditGuestFirstLevel);
            secondLevelLayout.setLayoutParams(params);
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabAddAccess = (FloatingActionButton) findViewById(R.id.fabAddAccessLevels);
        fabAddTagInfo = (FloatingActionButton) findViewById(R.id.fabAddTagInformation);
        fabAddNewTag = (FloatingActionButton) findViewById(R.id.fabAddNewTag);
        fabAssignCredential = (FloatingActionButton) findViewById(R.id.fabAssignReusableCred);

        newTagCard = (CardView) findViewById(R.id.cardNewTag);
        assignCredentialCard = (CardView) findViewById(R.id.cardAssignReusableCred);

        scrollView = (NestedScrollView) findViewById(R.id.scrollViewEditGuest);
        // Asks the scroll view's parent not to intercept touch events that start inside the scroll
        // view.
        scrollView.requestDisallowInterceptTouchEvent(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.addAccessRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is given to the adapter as a listener; onClick handles R.id.imgEdit and
        // R.id.imgDelete, whose view tag is read as an AccessLevelViewHolder, so those row clicks
        // come back here.
        accessAdapter = new AccessLevelAdapter(accessDetailsList, ActEditGuest.this, this, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(accessAdapter);
        // Touching either list goes through onTouch, which closes the add-tag menu when it is
        // open.
        recyclerView.setOnTouchListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewTagInformation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tagInfoAdapter = new IssueHistoryAdapter(this, issueHistoryList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(tagInfoAdapter);
        recyclerView.setOnTouchListener(this);


        fabOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        fabCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        //loadAnimations only for devices below api 15
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rotateForwardAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forward);
            rotateBackwardAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_backward);
        }
        // setupDepartments builds facilityIds and departmentSelector, setupToolbar fills the guest
        // type spinner, and adjustButtonMargins goes last because it checks the visibility chosen
        // above.
        setupDepartments();
        setClickListeners();
        setupToolbar();
        adjustButtonMargins();
    }

    private void adjustButtonMargins() {
        // Runs only when the tag section is shown. The negative top and bottom margins pull the
        // new tag and assign credential buttons together; on Lollipop and above they are replaced
        // below with 4dp for new tag and 0 for assign credential, while older devices keep them
        // and only zero the side margins.
        if (tagInfoAlignText.getVisibility() == View.VISIBLE) {
            /** Applying margin to "new tag" button*/
            RelativeLayout.LayoutParams layoutParamsNewTag = (RelativeLayout.LayoutParams) fabAddNewTag.getLayoutParams();
            layoutParamsNewTag.bottomMargin = Math.round(AppUtils.dpToPx(getResources(), -20));
            layoutParamsNewTag.topMargin = Math.round(AppUtils.dpToPx(getResources(), -16));

            /** Applying margin to "assign credential" button*/
            RelativeLayout.LayoutParams layoutParamsAssignCredential = (RelativeLayout.LayoutParams) fabAssignCredential.getLayoutParams();
            layoutParamsAssignCredential.bottomMargin = Math.round(AppUtils.dpToPx(getResources(), -16));
            layoutParamsAssignCredential.topMargin = Math.round(AppUtils.dpToPx(getResources(), -16));

            /** Applying margins to FAB buttons*/
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                //applying margin to fab
                RelativeLayout.LayoutParams layoutParamsFab = (RelativeLayout.LayoutParams) fabAddTagInfo.getLayoutParams();
                layoutParamsFab.bottomMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                layoutParamsFab.topMargin = Math.round(AppUtils.dpToPx(getResources(), 4));
                layoutParamsFab.leftMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                layoutParamsFab.rightMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                fabAddTagInfo.setLayoutParams(layoutParamsFab);
                // Compat padding is turned off on Lollipop and above, and the explicit 12dp
                // margins stand in for the spacing around the button.
                fabAddTagInfo.setUseCompatPadding(false);

                //add access button
                RelativeLayout.LayoutParams layoutParamsAddAccess = (RelativeLayout.LayoutParams) fabAddAccess.getLayoutParams();
                layoutParamsAddAccess.bottomMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                layoutParamsAddAccess.topMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                layoutParamsAddAccess.leftMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                layoutParamsAddAccess.rightMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                fabAddAccess.setLayoutParams(layoutParamsAddAccess);
                fabAddAccess.setUseCompatPadding(false);

                //new tag button
                layoutParamsNewTag.leftMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                layoutParamsNewTag.rightMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                layoutParamsNewTag.bottomMargin = Math.round(AppUtils.dpToPx(getResources(), 4));
                layoutParamsNewTag.topMargin = Math.round(AppUtils.dpToPx(getResources(), 4));
                fabAddNewTag.setLayoutParams(layoutParamsNewTag);
                fabAddNewTag.setUseCompatPadding(false);

                //assign credential button
                layoutParamsAssignCredential.leftMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                layoutParamsAssignCredential.rightMargin = Math.round(AppUtils.dpToPx(getResources(), 12));
                layoutParamsAssignCredential.bottomMargin = 0;
                layoutParamsAssignCredential.topMargin = 0;
                fabAssignCredential.setLayoutParams(layoutParamsAssignCredential);
                fabAssignCredential.setUseCompatPadding(false);
            }
            else{
                layoutParamsNewTag.leftMargin = 0;
                layoutParamsNewTag.rightMargin = 0;
                fabAddNewTag.setLayoutParams(layoutParamsNewTag);

                layoutParamsAssignCredential.leftMargin = 0;
                layoutParamsAssignCredential.rightMargin = 0;
                fabAssignCredential.setLayoutParams(layoutParamsAssignCredential);
            }

            /** Apply margins to "assign credential" card parent layout*/
            RelativeLayout.LayoutParams layoutParamsCardAssignCredential = (RelativeLayout.LayoutParams) assignCredentialCard.getLayoutParams();
            layoutParamsCardAssignCredential.bottomMargin = 0;
            layoutParamsCardAssignCredential.topMargin = 0;

            // The assign credential card is widened by pulling it 26dp outward on both sides, with
            // no vertical margin.
            layoutParamsCardAssignCredential.leftMargin = Math.round(AppUtils.dpToPx(getResources(), -26));
            layoutParamsCardAssignCredential.rightMargin = Math.round(AppUtils.dpToPx(getResources(), -26));
            assignCredentialCard.setLayoutParams(layoutParamsCardAssignCredential);
        }
    }

    /**
     * Populate view with guest information
     */
    private void populateGuest() {

        // The keyboard stays closed while the existing values are filled in; onPause sets it back
        // to visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Only non-empty values are appended, so an empty field in the guest leaves the view
        // untouched.
        if (!TextUtils.isEmpty(guest.getFirstName())) {
            firstName.append(guest.getFirstName());
        }
        if (!TextUtils.isEmpty(guest.getLastName())) {
            lastName.append(guest.getLastName());
        }
        if (!TextUtils.isEmpty(guest.getGuestOf())) {
            guestOf.append(guest.getGuestOf());
        }
        if (!TextUtils.isEmpty(guest.getAffiliation())) {
            affiliation.append(guest.getAffiliation());
        }
        if (!TextUtils.isEmpty(guest.getEmail())) {
            email.append(guest.getEmail());
        }
        if (!TextUtils.isEmpty(guest.getCellPhone())) {
            cellPhone.append(guest.getCellPhone());
        }
        if (!TextUtils.isEmpty(guest.getNotes())) {
            notesText.append(guest.getNotes());
        }

        showIssueHistory(guest);

        if (!TextUtils.isEmpty(guest.getPhoto())) {
            // The image URL is built from the API base, the media path resource, the account id
            // from preferences and the guest image path; loadAvatar gets it with the photo name,
            // the target view and the local credentials image folder name.
            String guestImageUrl = "https://api.example" + getString(R.string.url_media_path) + preferences.getString("account_id") + getString(R.string.url_guest_image_path);
            String photoDirName = getString(R.string.sdcard_dir_name_credentials_images);
            AppUtils.loadAvatar(guest.getPhoto(),profilePic,ActEditGuest.this,guestImageUrl,photoDirName);
        } else {
            Picasso.with(ActEditGuest.this).load(R.drawable.ic_guest_profile).into(profilePic);
        }

        // Finds the spinner position whose key equals the stored guest type id. Position 0 is the
        // "-1" placeholder added in setupToolbar, and with no match the spinner keeps its default
        // position.
        String guestTypeId = guest.getGuestTypeId();
        if (!TextUtils.isEmpty(guestTypeId)) {
            for (int i = 0; i < guestTypeEntities.size(); i++) {
                if (guestTypeId.equals(guestTypeEntities.get(i).getKey())) {
                    guestTypeSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Maps each stored department id to its position in departmentEntities; for stored ids 7
        // and 12 and entity keys "3","7","12" the result is [1, 2]. The same list goes into the
        // selector and into its view tag, which the picker callbacks treat as the last confirmed
        // selection.
        if (guest.getDepartments().size() > 0 && departmentEntities.size() > 0) {
            Iterator<GuestDepartments> iter = guest.getDepartments().iterator();
            ArrayList<Integer> selectedDepartments = new ArrayList<>();
            while (iter.hasNext()) {
                GuestDepartments guestDepartments = iter.next();
                for (int i = 0; i < departmentEntities.size(); i++) {
                    Entity entity = departmentEntities.get(i);
                    if (String.valueOf(guestDepartments.getDepartmentId()).equals(entity.getKey())) {
                        selectedDepartments.add(i);
                        break;
                    }
                }
            }
            departmentSelector.selectIndices(selectedDepartments);
            departmentSelector.setTag(selectedDepartments);
            departmentText.setText(departmentSelector.getSelectedText());
        }
        // Runs last so the access list is loaded after the department selection it belongs to.
        loadAccessDetails();
    }

    /**
     * Starts the guest sync task
     */
    private void syncGuestData() {
        // Uses the shared worker pool, so the sync runs off the main thread and the screen does
        // not wait for it.
        TaskExecutor.getInstance().workerPool.execute(new GuestSyncTask(ActEditGuest.this));
    }

    /**
     * Displays the issue history (reusable credential history)
     *
     * @param guest Guest whose issue history is shown
     */
    private void showIssueHistory(Guest guest) {
        // Keeps a reference to the guest's list rather than a copy, so later add and remove calls
        // on issueHistoryList change the guest's history directly.
        issueHistoryList = guest.getIssueHistory();
        tagInfoAdapter.setTags(issueHistoryList);
    }

    /**
     * Set click listener for all views
     */
    private void setClickListeners() {

        profilePic.setOnClickListener(this);
        departmentText.setOnClickListener(this);
        notesText.setOnClickListener(this);
        fabAddAccess.setOnClickListener(this);
        fabAddTagInfo.setOnClickListener(this);
        // false means the add-tag menu is closed; onClick, onTouch, onBackPressed and
        // onOptionsItemSelected cast this tag to boolean, so it must be set before any of them can
        // run.
        fabAddTagInfo.setTag(false);
        fabAssignCredential.setOnClickListener(this);
        fabAddNewTag.setOnClickListener(this);
        assignCredentialCard.setOnClickListener(this);
        newTagCard.setOnClickListener(this);

        //touch listeners collapse the add tag menu while it is open
        firstName.setOnTouchListener(this);
        lastName.setOnTouchListener(this);
        guestOf.setOnTouchListener(this);
        affiliation.setOnTouchListener(this);
        email.setOnTouchListener(this);
        cellPhone.setOnTouchListener(this);
        notesText.setOnTouchListener(this);

        // Row callbacks from the tag history list. Editing opens ActTagInformation with the whole
        // guest and the row position; its REQUEST_TAG_INFO result replaces guest in
        // onActivityResult.
        tagInfoAdapter.setListener(new IssueHistoryAdapter.TagActionListener() {
            @Override
            public void onEditClicked(int position) {
                Intent tagInfoIntent = new Intent(ActEditGuest.this, ActTagInformation.class);
                tagInfoIntent.putExtra("guestObject", guest);
                tagInfoIntent.putExtra("position", position);
                startActivityForResult(tagInfoIntent, REQUEST_TAG_INFO);
            }

            @Override
            public void onStatusChanged(final int position, final boolean isChecked, final SwitchCompat switchCompat) {
                // Only turning a switch off does anything: the user confirms returning the
                // credential. Every path that does not send the request sets the switch back on,
                // so the row keeps showing its issued state.
                if (!isChecked) {//switch is turned off

                    new OptionDialog(ActEditGuest.this, getResources().getString(R.string.app_name),
                            getResources().getString(R.string.msg_reusable_credential_assign), new OptionDialog.OptionListener() {
                        @Override
                        public boolean onPositive(DialogInterface dialog, int id) {
                            if (AppUtils.isNetworkAvailable(ActEditGuest.this)) {
                                returnReusableCredential(position, switchCompat);
                            } else {
                                AppUtils.showMessage(ActEditGuest.this, getResources().getString(R.string.app_name),
                                        getResources().getString(R.string.connection_error_internet));
                                switchCompat.setChecked(true);
                            }

                            return true;
                        }

                        @Override
                        public boolean onNegative(DialogInterface dialog, int id) {
                            switchCompat.setChecked(true);
                            return true;
                        }

                        @Override
                        public boolean onDismissRequested(DialogInterface dialog) {
                            switchCompat.setChecked(true);
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends return reusable credential request to web
     *
     * @param position      Position of the issue history object to be returned
     * @param switchCompat  Switch showing the status of the credential
     */
    private void returnReusableCredential(final int position, final SwitchCompat switchCompat) {
        // The dialog is created before the request is built; the success, failure, error and
        // offline paths below each dismiss it.
        progressDialog = new LoadingDialog(ActEditGuest.this, getResources().getString(R.string.return_reusable_credential_on_web));
        IssueHistory issueHistory = issueHistoryList.get(position);
        // The row is stamped with the current guest id before it is logged and posted.
        issueHistory.setGuestId(guest.getGuestId());
        Logger.logDebug("reusable Credential return cred:", "" + issueHistory.toString());
        String returnTagUrl = "https://api.example" + getResources().getString(R.string.url_issue_tag);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", preferences.getString("access_token"));
        // Posted to the same url_issue_tag endpoint as updateReusableCredentialOnWeb; the
        // Operation value "returntag" versus "addtag" tells the two apart, and the ids go through
        // CipherUtils.passThrough.
        params.put("api_type", "device");
        params.put("GuestId", CipherUtils.passThrough(String.valueOf(guest.getGuestId())));
        params.put("TagType", String.valueOf(issueHistory.getTagType()));
        params.put("Operation", "returntag");
        params.put("IssueID", CipherUtils.passThrough(String.valueOf(issueHistory.getId())));

        // Tag details sent as JSON text: a selected_event_id of -1 sends all six event fields as
        // empty strings, otherwise they come from preferences, and ReturnedOn is the current time
        // as yyyy-MM-dd HH:mm:ss in Locale.US.
        JSONObject issuedTagDetails = new JSONObject();
        try {
            issuedTagDetails.put("RFID", issueHistory.getRFID());
            issuedTagDetails.put("TagLable", issueHistory.getTagLabel());
            issuedTagDetails.put("Status", "1");
            if(preferences.getInt("selected_event_id")==-1){//when event is none
                issuedTagDetails.put("EventId","");
                issuedTagDetails.put("EventName","");
                issuedTagDetails.put("EventTypeId","");
                issuedTagDetails.put("EventTypeName","");
                issuedTagDetails.put("EventMarkerId","");
                issuedTagDetails.put("EventMarkerName","");
            }
            else {
                issuedTagDetails.put("EventId", String.valueOf(preferences.getInt("selected_event_id")));
                issuedTagDetails.put("EventName", preferences.getString("selected_event_name"));
                issuedTagDetails.put("EventTypeId", preferences.getString("selected_event_type_id"));
                issuedTagDetails.put("EventTypeName", preferences.getString("selected_event_type_name"));
                issuedTagDetails.put("EventMarkerId", String.valueOf(preferences.getInt("active_marker_id")));
                issuedTagDetails.put("EventMarkerName", preferences.getString("active_marker_name"));
            }

            issuedTagDetails.put("LocationId", preferences.getString("locationId"));
            issuedTagDetails.put("LocationName", preferences.getString("locationName"));
            issuedTagDetails.put("DeviceId", preferences.getString("selected_device_id"));
            issuedTagDetails.put("DeviceName", preferences.getString("selected_device_name"));
            issuedTagDetails.put("IssueDate", issueHistory.getIssueDate());
            issuedTagDetails.put("ReusableRFID", issueHistory.getReusableRfidId());
            issuedTagDetails.put("ReusableRFIDName", issueHistory.getReusableRfidName());
            issuedTagDetails.put("ReturnedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("IssueTagDetails", CipherUtils.passThrough(issuedTagDetails.toString()));
        params.put("device_api_mode", CipherUtils.getPlaceholder());
        // Removes every parameter whose value is null, so only keys with a value are posted.
        params.values().removeAll(Collections.singleton(null));
        //the access token is kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        Logger.logDebug("post", "json data :-" + returnTagUrl + loggedParams.toString());

        JsonParamsRequest returnTagReq = new JsonParamsRequest(Request.Method.POST, returnTagUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.logDebug("post", "response data :-" + response);
                            String result = response.optString("Status");
                            // Only a "Status" of exactly "success" counts. The row is removed by
                            // its position, the list is written back to the guest and redrawn, and
                            // credential and guest sync tasks are started on the worker pool.
                            if (result.equals("success")) {
                                issueHistoryList.remove(position);
                                guest.setIssueHistory(issueHistoryList);
                                switchCompat.toggle();
                                showIssueHistory(guest);
                                TaskExecutor.getInstance().workerPool.execute(new ReusableCredentialSyncTask(ActEditGuest.this));
                                TaskExecutor.getInstance().workerPool.execute(new GuestSyncTask(ActEditGuest.this));
                                Toast.makeText(ActEditGuest.this, getResources().getString(R.string.reusable_credential_status_updated), Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other status leaves the history as is and turns the switch
                                // back on.
                                switchCompat.setChecked(true);
                                Toast.makeText(ActEditGuest.this, getResources().getString(R.string.error_returning_reusable_credential), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even if handling the response throws, so the dialog is always
                            // closed.
                            progressDialog.dismissAndEnable();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a transport or HTTP error the dialog is closed and the switch turned
                        // back on; the history is not changed.
                        progressDialog.dismissAndEnable();
                        switchCompat.setChecked(true);
                        error.printStackTrace();
                    }
                });

        // Connectivity is checked again here. If it was lost after the dialog was confirmed,
        // nothing is sent, the dialog is closed and the switch is put back to checked.
        if (AppUtils.isNetworkAvailable(ActEditGuest.this))
            VolleySingleton.getRequestQueue(ActEditGuest.this).add(returnTagReq);
        else {
            switchCompat.setChecked(true);
            if (progressDialog.isShowing()) {
                progressDialog.dismissAndEnable();
            }
        }
    }

    /**
     * Show list of access details assigned to particular guest
     */
    private void loadAccessDetails() {

        // Appends to the adapter's list, so calling this more than once would list each access
        // detail again; it is only called from populateGuest.
        ArrayList<AccessDetails> guestAccessDetails = guest.getAccessDetails();
        accessDetailsList.addAll(guestAccessDetails);
        accessAdapter.setItems(accessDetailsList);

    }

    /**
     * Loads departments
     */
    private void setupDepartments() {

        // Collects the guest's facility ids as strings; facilities 4 and 9 give the filter "4,9",
        // and a guest with no facilities gives an empty filter.
        ArrayList<GuestFacilities> guestFacilities = guest.getFacilities();
        facilityIds = new ArrayList<>();
        for (GuestFacilities guestFsl : guestFacilities) {
            facilityIds.add(String.valueOf(guestFsl.getFacilityId()));
        }
        departments.getDepartmentOnGuestFacilityFromDb(TextUtils.join(",", facilityIds));
        // Picker callbacks. The view tag on departmentSelector holds the last confirmed index list
        // and is used to tell whether a change drops a department.
        departmentSelector = new MultiSelectSpinner(this, new MultiSelectSpinner.SelectionCallback() {
            @Override
            public void onConfirm(final String selectedText, final ArrayList<String> selectedIDs,
                                  final ArrayList<Integer> selectedIndices, final AlertDialog alertDialog) {
                // An empty selection is refused with a message and the picker dialog is not
                // dismissed.
                if (selectedIndices.size() == 0) {
                    AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                            getString(R.string.select_department_toast));
                } else {
                    if (departmentSelector.getTag() != null) {
                        final ArrayList<Integer> previousSelection = (ArrayList<Integer>) departmentSelector.getTag();
                        // Asks for confirmation only when a previously confirmed department is
                        // missing; [1, 2] to [2, 3] asks because 1 was dropped, while [1, 2] to
                        // [1, 2, 3] does not.
                        if (!selectedIndices.containsAll(previousSelection)) {

                            new ConfirmDialog(ActEditGuest.this, "Are you sure you want to change the department ? If you change the department all previous records will be removed.", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    // Access details depend on the chosen departments, so dropping
                                    // one clears the whole access list before the new selection is
                                    // stored.
                                    accessDetailsList.clear();
                                    accessAdapter.notifyDataSetChanged();
                                    departmentSelector.setTag(selectedIndices);
                                    departmentText.setText(selectedText);
                                    alertDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    // Keeps the old selection as the confirmed one; the picker
                                    // dialog itself is not dismissed here.
                                    departmentSelector.setTag(previousSelection);
                                }
                            });
                        } else {
                            departmentSelector.setTag(selectedIndices);
                            departmentText.setText(selectedText);
                            alertDialog.dismiss();
                        }
                    } else {
                        departmentSelector.setTag(selectedIndices);
                        departmentText.setText(selectedText);
                        alertDialog.dismiss();
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancelling reapplies the last confirmed indices so unconfirmed check changes in
                // the picker are discarded.
                if (departmentSelector.getTag() != null) {
                    ArrayList<Integer> selectedIndices = (ArrayList<Integer>) departmentSelector.getTag();
                    departmentSelector.selectIndices(selectedIndices);
                }
            }
        });
        // A new list built from departments, so the selector entities are the same items as the
        // loaded departments.
        departmentEntities = new ArrayList<>();
        departmentEntities.addAll(departments.getDepartments());
        departmentSelector.setTitle(getString(R.string.select_department_title));
        departmentSelector.setItems(departmentEntities);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Clicks from the access list rows, routed here through the listener passed to
            // AccessLevelAdapter.
            case R.id.imgEdit:
                editAccessDetails(v);
                break;
            case R.id.imgDelete:
                deleteAccessDetails(v);
                break;
            case R.id.profilePic:
                checkStoragePermission();
                break;
            // Reloads the guest type list from the database and sets a new spinner adapter.
            case R.id.guestType:
                setupToolbar();
                break;
            case R.id.department:
                // The picker opens only when departments were found for the guest's facilities;
                // otherwise a message explains why nothing opens.
                if (departments.getDepartments().size() > 0) {
                    departmentSelector.performClick();
                } else {
                    AppUtils.showMessage(ActEditGuest.this, getResources().getString(R.string.app_name), getString(R.string.no_department_available));
                }
                break;
            case R.id.notes:
                // The current notes go to the full screen editor as "protocolText" with type "1";
                // the edited text returns under the same key.
                Intent notesIntent = new Intent(ActEditGuest.this, ActFullScreen.class);
                if (!TextUtils.isEmpty(notesText.getText())) {
                    notesIntent.putExtra("protocolText", notesText.getText().toString());
                }
                notesIntent.putExtra("fullscreenType", "1");
                startActivityForResult(notesIntent, REQUEST_FULL_SCREEN_NOTES);
                break;
            case R.id.fabAddAccessLevels:
                // Adding access needs at least one selected department; the selection, LASTPAGE
                // and the guest's facilities are passed, and the result is merged in
                // handleAccessDetailsResult.
                if (departmentSelector.getmSelectedEntitiesList().size() > 0) {
                    Intent addAccessIntent = new Intent(ActEditGuest.this, ActAddAccess.class);
                    addAccessIntent.putExtra("DEPARTMENTS", departmentSelector.getmSelectedEntitiesList());
                    addAccessIntent.putExtra("LASTPAGE", lastPage);
                    addAccessIntent.putExtra("GUESTFACILITIES", guest.getFacilities());
                    startActivityForResult(addAccessIntent, REQUEST_ACCESS_DETAILS);
                } else {
                    AppUtils.showMessage(v.getContext(), getString(R.string.app_name), getString(R.string.select_department_toast));
                }
                break;

            case R.id.fabAssignReusableCred:
                assignReusableCredential();
                break;

            case R.id.cardAssignReusableCred:
                assignReusableCredential();
                break;

            case R.id.fabAddNewTag:
                openTagInformation();
                break;

            case R.id.cardNewTag:
                openTagInformation();
                break;
            case R.id.fabAddTagInformation:
                // The open state read from the tag decides whether this click opens or closes the
                // menu.
                boolean isActive = (boolean) fabAddTagInfo.getTag();
                if (!isActive) {
                    expandFabMenu();
                } else {
                    collapseFabMenu();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Collapses the add tag menu and opens add reusable credential picker
     */
    private void assignReusableCredential() {
        // The menu is closed before the network check, so it closes even when no picker appears.
        collapseFabMenu();
        if (AppUtils.isNetworkAvailable(ActEditGuest.this)) {
            showReusableCredentialPicker();
        } else {
            AppUtils.showMessage(ActEditGuest.this, getResources().getString(R.string.app_name), getResources().getString(R.string.connection_error_internet));
        }
    }

    /**
     * Collapses the add tag menu and opens Add tag information page
     */
    private void openTagInformation() {
        // Opens ActTagInformation without a position, which differs from the row edit path only in
        // that extra; both return through REQUEST_TAG_INFO.
        collapseFabMenu();
        Intent tagInfoIntent = new Intent(ActEditGuest.this, ActTagInformation.class);
        tagInfoIntent.putExtra("guestObject", guest);
        startActivityForResult(tagInfoIntent, REQUEST_TAG_INFO);
    }

    /**
     * Scrolls the list to bottom so that user can view tag information list
     */
    private void scrollToTagInfo() {
        // Posted so the scroll is computed after the pending layout. The target puts the bottom of
        // tagInfoAlignText 200 pixels above the screen bottom: a bottom of 2400 on a 1920 pixel
        // screen gives 2400 - 1720 = 680.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.setSmoothScrollingEnabled(true);
                int height = getResources().getDisplayMetrics().heightPixels;
                int scollY = tagInfoAlignText.getBottom() - (height - 200);
                scrollView.smoothScrollTo(0, scollY);
            }
        });
    }

    /**
     * Open the fab menu for adding tag information
     */
    private void expandFabMenu() {
        // The button is disabled while the menu animates and enabled again after 300 ms, so a fast
        // second tap cannot start closing midway.
        fabAddTagInfo.setEnabled(false);
        if (!isViewInScreen(fabContainer)) {
            scrollToTagInfo();
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            fabAddTagInfo.startAnimation(rotateForwardAnimation);
            fabAddTagInfo.setImageResource(R.drawable.ic_clear_black_24dp);
        } else {
            // Rotating the plus icon by 135 degrees makes it read as a close mark; older devices
            // run the loaded animation and swap to a clear icon instead.
            ViewCompat.animate(fabAddTagInfo).rotation(135F).withLayer().setDuration(400L).setInterpolator(new OvershootInterpolator(0)).start();
        }
        fabAddNewTag.setVisibility(View.VISIBLE);
        fabAssignCredential.setVisibility(View.VISIBLE);
        newTagCard.setVisibility(View.VISIBLE);
        assignCredentialCard.setVisibility(View.VISIBLE);

        //de-emphasize and disable views
        ViewHelper.setAlpha(firstLevelLayout, 0.1F);
        ViewHelper.setAlpha(secondLevelLayout, 0.1F);
        ViewHelper.setAlpha(toolbar, 0.1F);

        addTagLayout.setVisibility(View.VISIBLE);
        fabAddNewTag.startAnimation(fabOpenAnimation);
        fabAssignCredential.startAnimation(fabOpenAnimation);
        newTagCard.startAnimation(fabOpenAnimation);
        assignCredentialCard.startAnimation(fabOpenAnimation);

        // The open state is set here, then the form is made unclickable and given touch listeners,
        // so any press on it reaches onTouch and closes the menu.
        fabAddTagInfo.setTag(true);
        setEnabledRecursive(firstLevelLayout, false);
        setEnabledRecursive(secondLevelLayout, false);
        setEnabledRecursive(toolbar, false);
        firstLevelLayout.setOnTouchListener( ActEditGuest.this);
        secondLevelLayout.setOnTouchListener( ActEditGuest.this);
        tagInfoAlignText.setOnTouchListener(this);
        toolbar.setOnTouchListener(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fabAddTagInfo.setEnabled(true);
            }
        }, 300);
    }

    /**
     * Close the add tag fab menu
     */
    private void collapseFabMenu() {
        // Mirrors expandFabMenu: the button is disabled, the icon rotated back and the form made
        // clickable and fully opaque again.
        fabAddTagInfo.setEnabled(false);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            fabAddTagInfo.startAnimation(rotateBackwardAnimation);
            fabAddTagInfo.setImageResource(R.drawable.ic_plus_sign);
        } else {
            ViewCompat.animate(fabAddTagInfo).rotation(0F).withLayer().setDuration(400L).setInterpolator(new OvershootInterpolator(0)).start();
        }
        fabAddNewTag.startAnimation(fabCloseAnimation);
        fabAssignCredential.startAnimation(fabCloseAnimation);
        newTagCard.startAnimation(fabCloseAnimation);
        assignCredentialCard.startAnimation(fabCloseAnimation);

        //re-enable emphasized views
        setEnabledRecursive(firstLevelLayout, true);
        setEnabledRecursive(secondLevelLayout, true);
        setEnabledRecursive(toolbar, true);

        //re-emphasize the views
        ViewHelper.setAlpha(firstLevelLayout, 1F);
        ViewHelper.setAlpha(secondLevelLayout, 1F);
        ViewHelper.setAlpha(toolbar, 1F);

        // Hiding waits 200 ms so the close animation plays on visible views; the views end up
        // INVISIBLE, so they keep their space in the layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fabAddNewTag.setVisibility(View.INVISIBLE);
                fabAssignCredential.setVisibility(View.INVISIBLE);
                newTagCard.setVisibility(View.INVISIBLE);
                assignCredentialCard.setVisibility(View.INVISIBLE);
                addTagLayout.setVisibility(View.INVISIBLE);
                fabAddTagInfo.setEnabled(true);
            }
        }, 200);

        // The closed state is set at once, before the delayed hide, so handlers see the menu as
        // closed straight away.
        fabAddTagInfo.setTag(false);
    }

    /**
     * Helper method to enable/disable view and its sub-views
     *
     * @param view    View to enable or disable
     * @param enabled True to enable the view
     */
    private void setEnabledRecursive(View view, boolean enabled) {
        // Changes clickability and focusability rather than setEnabled, so views keep their normal
        // look; EditText also loses focus in touch mode so a tap cannot place the cursor while the
        // menu is open.
        view.setClickable(enabled);
        view.setFocusable(enabled);
        if (view instanceof EditText) {
            view.setFocusableInTouchMode(enabled);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks every descendant depth first, so a whole layout and all its fields change
            // together.
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setEnabledRecursive(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Checks if a view is visible on the screen
     *
     * @param view Element to be checked for visibility
     * @return True if view is visible on screen
     */
    private boolean isViewInScreen(View view) {
        // Compares the scroll view's visible rectangle with the view's top and bottom. With a
        // visible range of 300 to 1500 and a view at 1400 with height 200, the bottom 1600 is
        // outside, so false is returned and expandFabMenu scrolls.
        Rect scrollBounds = new Rect();
        scrollView.getDrawingRect(scrollBounds);

        float top = ViewHelper.getY(view),
                bottom = top + view.getHeight();

        if (scrollBounds.top <= top && scrollBounds.bottom >= bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Displays reusable credential picker dialog
     */
    private void showReusableCredentialPicker() {
        // Reloads credentials for the guest's facilities on each opening; with none found a
        // message is shown instead of the picker, and any exception while building the picker is
        // only printed.
        loadReusableCredentials();
        try {
            String title = getResources().getString(R.string.lbl_select_reusable);
            if (reusableEntities.size() >= 1) {
                SingleSelectSpinner singleSelectSpinner = new SingleSelectSpinner(ActEditGuest.this, selectedReusableIndex, new SingleSelectSpinner.SelectionButtonListener() {
                    @Override
                    public void onConfirm(Entity entity, final AlertDialog alertDialog) {
                        // A null entity means no row was chosen: a toast is shown and the picker
                        // stays open.
                        if (entity != null) {
                            // Every credential whose id equals the chosen key is turned into a
                            // history row with tag type 1 and posted; Integer.parseInt requires
                            // the id to be numeric.
                            for (ReusableCredential item : reusableCredentials) {
                                if (item.getReusable_credental_id().equals(entity.getKey())) {//When matching data found
                                    IssueHistory history = new IssueHistory();
                                    history.setReusableRfidId(Integer.parseInt(item.getReusable_credental_id()));
                                    history.setRFID(item.getRFID());
                                    history.setReusableRfidName(item.getResuable_credential_name());
                                    history.setTagLabel(item.getRfidLabel());
                                    history.setTagType(1);
                                    history.setStatus(item.getRfidStatus());
                                    history.setGuestId(guest.getGuestId());
                                    if (AppUtils.isNetworkAvailable(ActEditGuest.this)) {
                                        updateReusableCredentialOnWeb(history);
                                    } else {
                                        AppUtils.showMessage(ActEditGuest.this, getResources().getString(R.string.app_name), getResources().getString(R.string.connection_error_internet));
                                    }
                                }
                            }
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(ActEditGuest.this, getResources().getString(R.string.error_select_reusable_credential), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                singleSelectSpinner.setItems(reusableEntities);
                singleSelectSpinner.setTitle(title);
                singleSelectSpinner.performClick();
            } else {
                AppUtils.showMessage(ActEditGuest.this, getResources().getString(R.string.app_name), getString(R.string.no_reusable_credential_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issue tag to web
     *
     * @param history IssueHistory object containing info about tag to be issued
     */
    private void updateReusableCredentialOnWeb(final IssueHistory history) {
        // Same request shape as returnReusableCredential, but with Operation "addtag", IssueDate
        // set to now, an empty ReturnedOn and an extra FacilityId from selected_facility_id.
        progressDialog = new LoadingDialog(ActEditGuest.this, getResources().getString(R.string.update_reusable_credential_on_web));
        Logger.logDebug("reusable Credential update on web", "" + history.toString());
        String url = "https://api.example" + getResources().getString(R.string.url_issue_tag);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", preferences.getString("access_token"));
        params.put("api_type", "device");
        params.put("GuestId", CipherUtils.passThrough(String.valueOf(guest.getGuestId())));
        params.put("TagType", String.valueOf(history.getTagType()));
        params.put("Operation", "addtag");

        JSONObject issuedTagDetails = new JSONObject();
        try {
            issuedTagDetails.put("RFID", history.getRFID());
            issuedTagDetails.put("TagLable", history.getTagLabel());
            issuedTagDetails.put("Status", "1");
            if(preferences.getInt("selected_event_id")==-1){//when event is none
                issuedTagDetails.put("EventId","");
                issuedTagDetails.put("EventName","");
                issuedTagDetails.put("EventTypeId","");
                issuedTagDetails.put("EventTypeName","");
                issuedTagDetails.put("EventMarkerId","");
                issuedTagDetails.put("EventMarkerName","");
            }
            else {
                issuedTagDetails.put("EventId", String.valueOf(preferences.getInt("selected_event_id")));
                issuedTagDetails.put("EventName", preferences.getString("selected_event_name"));
                issuedTagDetails.put("EventTypeId", preferences.getString("selected_event_type_id"));
                issuedTagDetails.put("EventTypeName", preferences.getString("selected_event_type_name"));
                issuedTagDetails.put("EventMarkerId", String.valueOf(preferences.getInt("active_marker_id")));
                issuedTagDetails.put("EventMarkerName", preferences.getString("active_marker_name"));
            }

            issuedTagDetails.put("LocationId", preferences.getString("locationId"));
            issuedTagDetails.put("LocationName", preferences.getString("locationName"));
            issuedTagDetails.put("DeviceId", preferences.getString("selected_device_id"));
            issuedTagDetails.put("DeviceName", preferences.getString("selected_device_name"));
            issuedTagDetails.put("IssueDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            issuedTagDetails.put("ReusableRFID", history.getReusableRfidId());
            issuedTagDetails.put("ReusableRFIDName", history.getReusableRfidName());
            issuedTagDetails.put("ReturnedOn", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("IssueTagDetails", CipherUtils.passThrough(issuedTagDetails.toString()));
        params.put("device_api_mode", CipherUtils.getPlaceholder());
        params.put("FacilityId", CipherUtils.passThrough(preferences.getString("selected_facility_id")));
        params.values().removeAll(Collections.singleton(null));
        //the access token is kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        Logger.logDebug("post", "json data :-" + url + loggedParams.toString());

        JsonParamsRequest issueTagReq = new JsonParamsRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.logDebug("post", "response data :-" + response);
                            String result = response.optString("Status");
                            if (result.equals("success")) {
                                // IssueId and GuestId are passed through CipherUtils.decrypt only
                                // when CipherUtils.isInvalidInput rejects neither.
                                String issueId = response.optString("IssueId");
                                String guestIdString = response.optString("GuestId");

                                if (!CipherUtils.isInvalidInput(issueId)) {
                                    issueId = CipherUtils.decrypt(issueId);
                                }

                                if (!CipherUtils.isInvalidInput(guestIdString)) {
                                    guestIdString = CipherUtils.decrypt(guestIdString);
                                }

                                // A GuestId that does not parse as a long throws into the catch
                                // below, so the row is not added, although the finally block still
                                // closes the dialog.
                                long issueGuestId = Long.parseLong(guestIdString);
                                history.setGuestId(issueGuestId);
                                history.setId(issueId);

                                // The new row is appended to the shared list, written back to the
                                // guest, redrawn and scrolled into view before the sync tasks
                                // start.
                                issueHistoryList.add(history);
                                guest.setIssueHistory(issueHistoryList);
                                showIssueHistory(guest);
                                scrollToTagInfo();
                                TaskExecutor.getInstance().workerPool.execute(new ReusableCredentialSyncTask(ActEditGuest.this));
                                TaskExecutor.getInstance().workerPool.execute(new GuestSyncTask(ActEditGuest.this));
                                Toast.makeText(ActEditGuest.this, getResources().getString(R.string.tag_added_successfuly), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActEditGuest.this, getResources().getString(R.string.error_issuing_reusable_credential), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            progressDialog.dismissAndEnable();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismissAndEnable();
                        error.printStackTrace();
                    }
                });

        // Connectivity is checked again before sending; if it was lost, nothing is posted and the
        // dialog is closed.
        if (AppUtils.isNetworkAvailable(ActEditGuest.this))
            VolleySingleton.getRequestQueue(ActEditGuest.this).add(issueTagReq);
        else {
            if (progressDialog.isShowing()) {
                progressDialog.dismissAndEnable();
            }
        }
    }

    /**
     * Loads reusable credentials from database
     */
    private void loadReusableCredentials() {
        // Both branches add every result; the only difference is that a single credential becomes
        // the preselected row.
        reusableEntities = new ArrayList<>();
        reusableCredentials = reusableCredential.getReusableCredential(TextUtils.join(",", facilityIds));
        if (reusableCredentials.size() == 1) {
            selectedReusableIndex = 0;
            reusableEntities.addAll(reusableCredentials);
        } else {
            reusableEntities.addAll(reusableCredentials);
        }
    }

    /**
     * Helper method to check/request for storage permission
     */
    private void checkStoragePermission() {
        // Marshmallow and above checking the permission.
        if (AppUtils.isMarshmallowOrLater()) {
            // On Marshmallow and later a missing storage permission is requested, and the chain
            // continues in onRequestPermissionsResult; otherwise it moves straight to the camera
            // check.
            if (!AppUtils.hasPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtils.requestPermission(ActEditGuest.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE);

            } else {
                checkCameraFeature();
            }
        } else {
            checkCameraFeature();
        }
    }

    /**
     * Helper method to check camera feature
     */
    private void checkCameraFeature() {
        // Either camera feature is enough to continue; with neither, a message is shown and no
        // capture starts.
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            checkCameraPermission();
        } else if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            checkCameraPermission();
        } else {
            AppUtils.showMessage(ActEditGuest.this, getResources().getString(R.string.app_name),
                    getString(R.string.label_camera_status));
        }
    }

    /**
     * Helper method to check/request for camera permission
     */
    private void checkCameraPermission() {
        // Same pattern as the storage check: request when missing, and let
        // onRequestPermissionsResult launch the camera once granted.
        if (AppUtils.isMarshmallowOrLater()) {
            if (!AppUtils.hasPermission(getApplicationContext(), Manifest.permission.CAMERA)) {
                AppUtils.requestPermission(ActEditGuest.this, Manifest.permission.CAMERA, PERMISSION_CAMERA);
            } else {
                launchCameraIntent();
            }
        } else {
            launchCameraIntent();
        }
    }

    /**
     * Helper method to launch camera intent to capture guest picture
     */
    private void launchCameraIntent() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo goes to a "credentials" folder under the app's external files directory,
            // named IMG_ plus a yyyyMMdd_HHmmss time stamp and .jpg.
            final File dir = new File(getApplicationContext().getExternalFilesDir(null), "credentials");
            dir.mkdirs();
            String photoFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
            File finalFile = new File(dir, photoFileName);
            // The file URI is kept in photoUri so the result handler and the exit dialog can find
            // the same file.
            photoUri = Uri.fromFile(finalFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The portrait orientation extra is only added below Marshmallow.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                intent.putExtra("android.intent.extra.screenOrientation", Configuration.ORIENTATION_PORTRAIT);
            }
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Setup spinner for selecting guest type
     */
    public void setupToolbar() {
        // Despite its name this fills the guest type spinner. A placeholder with id "-1" is always
        // put first, reading "Select guest type" when types exist and "No guest types found"
        // otherwise; saveNewGuest skips the "-1" key.
        try {
            GuestTypes guestTypes = new GuestTypes();
            guestTypes.getGuestTypeFromDb();
            if (guestTypes.getGuestTypeList().size() > 0) {

                GuestType guestType = new GuestType();
                guestType.setGuestTypeId("-1");
                guestType.setGuestType("Select guest type");
                guestTypes.getGuestTypeList().add(0, guestType);
            } else {
                GuestType guestType = new GuestType();
                guestType.setGuestTypeId("-1");
                guestType.setGuestType("No guest types found");
                guestTypes.getGuestTypeList().add(0, guestType);
            }
            guestTypeEntities = new ArrayList<>();
            guestTypeEntities.addAll(guestTypes.getGuestTypeList());
            if (guestTypeEntities.size() > 0) {
                EntitySpinnerAdapter entitySpinnerAdapter = new EntitySpinnerAdapter(ActEditGuest.this, guestTypeEntities);
                guestTypeSpinner.setAdapter(entitySpinnerAdapter);
            } else {
                AppUtils.showMessage(ActEditGuest.this, getResources().getString(R.string.app_name), getString(R.string.no_template_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                // A cancelled capture is ignored; a successful one without photoUri cannot be
                // processed, so the error message asks for a retake.
                if (resultCode == RESULT_OK) {
                    if (photoUri != null) {
                        processCapturedPhoto();
                    } else {
                        showImageError();
                    }
                }
                break;
            case REQUEST_ACCESS_DETAILS:
                if (resultCode == RESULT_OK) {
                    handleAccessDetailsResult(data);
                }
                break;
            case REQUEST_FULL_SCREEN_NOTES:
                if (resultCode == RESULT_OK) {
                    // Replaces the notes with the text the full screen editor returned.
                    String protocolData = data.getStringExtra("protocolText");
                    notesText.setText(protocolData);
                }
                break;
            case REQUEST_TAG_INFO:
                if (resultCode == RESULT_OK) {
                    // ActTagInformation returns the whole updated guest, which replaces the
                    // current one, starts a guest sync and redraws the tag list.
                    if (data != null && data.hasExtra("guestObject")) {
                        guest = (Guest) data.getSerializableExtra("guestObject");
                        syncGuestData();
                        showIssueHistory(guest);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Take the output of capture intent, rotate if required and store
     */
    private void processCapturedPhoto() {
        try {
            // The processed bitmap is written back to the capture path: the raw capture and any
            // earlier processed file are deleted first, then a JPEG at quality 100 is written.
            Bitmap capturedBitmap = decodeAndRotateBitmap();
            if (capturedBitmap != null) {
                File file = new File(photoUri.getPath());
                String src = file.getAbsolutePath();
                if (file.exists()) {
                    file.delete();
                }
                if (photoFile != null && photoFile.exists()) {
                    photoFile.delete();
                }
                photoFile = new File(src);
                FileOutputStream out = new FileOutputStream(photoFile);
                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                profilePic.setImageBitmap(capturedBitmap);
                // Only the file name is stored on newGuest, and the main action button is hidden.
                newGuest.setPhoto(photoFile.getName());
                fab.hide();
            } else {
                showImageError();
            }
        } catch (IOException e) {
            showImageError();
            e.printStackTrace();
        }
    }

    /**
     * Show an image processing error notifying user to take a picture again
     */
    private void showImageError() {
        AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                "Some error occurred while processing the image, please re-capture the image");
    }

    /**
     * Resize, rotate and aspect-correct the captured  bitmap
     */
    private Bitmap decodeAndRotateBitmap() {

        // First pass reads only the size. The target box is 768 by 1024; a 4000 by 3000 photo has
        // aspect ratio 4000 / 3000 = 1 in integer division, which is above 0.75, so it becomes 768
        // wide and 768 / 4000 * 3000 = 576 high.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap capturedBmp = BitmapFactory.decodeFile(photoUri.getPath(), options);
        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;
        float srcAspectRatio = srcWidth / srcHeight;
        float targetWidth = 768, targetHeight = 1024;
        float targetAspectRatio = targetWidth / targetHeight;
        int resizedHeight = srcHeight, resizedWidth = srcWidth;

        /**
         * Resize required only if current dimension is larger than expected
         */
        if (srcHeight > targetHeight || srcWidth > targetWidth) {
            /**
             * Select dimension based on aspect ratio
             */
            if (srcAspectRatio < targetAspectRatio) {
                resizedHeight = (int) targetHeight;
                resizedWidth = (int) ((float)srcWidth * (targetHeight / (float)srcHeight));
            } else if (srcAspectRatio > targetAspectRatio) {
                resizedHeight = (int) ((targetWidth / (float)srcWidth) * (float)srcHeight);
                resizedWidth = (int) targetWidth;
            } else {//if aspect ratio is equal or no change in aspect ratio
                resizedHeight = (int) targetHeight;
                resizedWidth = (int) targetWidth;
            }
        }

        /**
         * Calculate the closet subsample size,to reduce memory used
         */
        options.inSampleSize = calculateInSampleSize(options, resizedWidth, resizedHeight);
        options.inJustDecodeBounds = false;
        // Marks the decoded bitmap purgeable and shareable and gives the decoder a 16 KB scratch
        // buffer.
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        Bitmap bm = null, rotatedBitmap = null;
        try {
            // Decodes the sampled image and makes an empty ARGB_8888 bitmap of the resized size;
            // an OutOfMemoryError is only printed.
            capturedBmp = BitmapFactory.decodeFile(photoUri.getPath(), options);
            bm = Bitmap.createBitmap(resizedWidth, resizedHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError er) {
            er.printStackTrace();
        }
        // After a full decode options.outWidth and outHeight hold the sampled size, so 768 / 800
        // and 576 / 600 both give 0.96.
        float scaleX = (float) resizedWidth / options.outWidth;
        float scaleY = (float) resizedHeight / options.outHeight;
        float pivotX = resizedWidth / 2.0f;
        float pivotY = resizedHeight / 2.0f;

        // The sampled image is drawn centred on the pivot and scaled around it: with pivot (384,
        // 288) an 800 by 600 image starts at (-16, -12) and shrinks by 0.96 to fill 768 by 576
        // exactly.
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        Canvas canvas = new Canvas(bm);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(capturedBmp, pivotX - capturedBmp.getWidth() / 2, pivotY - capturedBmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            // The JPEG written later is encoded from the bitmap alone, so the EXIF orientation of
            // the capture is turned into a real pixel rotation here.
            ExifInterface exif = new ExifInterface(photoUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix m = new Matrix();

            if (orientation == 6)//90
                m.postRotate(90);
            else if (orientation == 3)//180
                m.postRotate(180);
            else if (orientation == 8)//270
                m.postRotate(270);

            // Other orientation values leave the matrix as identity. An exception leaves
            // rotatedBitmap null, which processCapturedPhoto reports as an image error.
            rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

        } catch (Exception exx) {
            exx.printStackTrace();
        }
        return rotatedBitmap;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the value until
     * the sampled pixel count is at most twice the requested one. For 4000 by 3000 down to 768 by
     * 576 both ratios round to 5, and 12000000 / 25 = 480000 is already below 884736.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        //Setting up reqPixelsCount which is the count of total image output pixels.
        final float reqPixelsCount = reqWidth * reqHeight * 2;

        //Setting the counter for the total pixels in the original image.
        final float totalPixels = width * height;

        /**
         * See if the original image would still have
         * more pixels than the requested pixels after
         * being sampled using the current value
         * for inSampleSize. If so, increase inSampleSize by
         * 1 and check again.  Keep repeating that process
         * until there are fewer pixels in the original image
         * than the requested output image pixels.
         */
        final float totalReqPixelsCap = reqPixelsCount;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int requestedPermission = 0;
        // A grant continues the photo chain at the next step. On denial a message is shown only
        // when no rationale should be shown, which is the case after the user blocked further
        // prompts.
        switch (requestCode) {
            case PERMISSION_STORAGE:
                requestedPermission = grantResults.length;
                /**
                 * If the request is cancelled for any reason grantResults array will be
                 * empty
                 */
                if (requestedPermission != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkCameraFeature();
                } else {
                    if (AppUtils.isMarshmallowOrLater() && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppUtils.showMessage(ActEditGuest.this, getResources().getString(R.string.app_name),
                                getString(R.string.label_permission_status));
                    }
                }
                break;
            case PERMISSION_CAMERA:
                requestedPermission = grantResults.length;
                if (requestedPermission != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCameraIntent();
                } else {
                    if (AppUtils.isMarshmallowOrLater() && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                                getString(R.string.label_permission_camera_capture_image));
                    }
                }
                break;
        }
    }

    /**
     * Show/Reload the list of access details assigned to guest
     *
     * @param data Details about newly added/edited access details
     */
    private void handleAccessDetailsResult(Intent data) {
        // Entries whose unique id matches a returned entry are removed, then all returned entries
        // are appended, so an edited entry replaces its old copy instead of being duplicated.
        ArrayList<AccessDetails> newDetails = (ArrayList<AccessDetails>) data.getExtras().get("ACCESS_DETAILS");
        for (AccessDetails details : newDetails) {
            for (int i = 0; i < accessDetailsList.size(); i++) {
                AccessDetails prev = accessDetailsList.get(i);
                if (TextUtils.equals(details.mUiqueId, prev.mUiqueId)) {
                    accessDetailsList.remove(i);
                }
            }
        }
        accessDetailsList.addAll(newDetails);

        if (accessDetailsList.size() > 0) {
            // Sorted by accessDetailsNumber, ascending; both numbers are cast to int before they
            // are subtracted.
            Collections.sort(accessDetailsList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareDetails((AccessDetails) o1, (AccessDetails) o2);
                }

                public int compareDetails(AccessDetails details, AccessDetails details2) {
                    return (int) details.accessDetailsNumber - (int) details2.accessDetailsNumber;
                }
            });
        }

        accessAdapter.setItems(accessDetailsList);
    }

    /**
     * Edits the particular access details
     *
     * @param view View that is cause of edit action
     */
    private void editAccessDetails(View view) {
        // The row's view holder is stored as the clicked view's tag; the entry at its adapter
        // position goes to ActAddAccess, and the result replaces it through
        // handleAccessDetailsResult.
        AccessLevelAdapter.AccessLevelViewHolder holder = (AccessLevelAdapter.AccessLevelViewHolder) view.getTag();
        if (departmentSelector.getmSelectedEntitiesList().size() > 0) {
            Intent addAccessIntent = new Intent(ActEditGuest.this, ActAddAccess.class);
            addAccessIntent.putExtra("DEPARTMENTS", departmentSelector.getmSelectedEntitiesList());
            addAccessIntent.putExtra("ACCESS_DETAILS", accessDetailsList.get(holder.getAdapterPosition()));
            addAccessIntent.putExtra("LASTPAGE", lastPage);
            addAccessIntent.putExtra("GUESTFACILITIES", guest.getFacilities());
            startActivityForResult(addAccessIntent, REQUEST_ACCESS_DETAILS);
        } else {
            AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                    getString(R.string.select_department_toast));
        }
    }

    /**
     * Deletes the particular access details from list
     *
     * @param view View that is cause of delete action
     */
    private void deleteAccessDetails(final View view) {
        new ConfirmDialog(ActEditGuest.this, "Are you sure you want to delete access details", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(Dialog alertDialog) {
                // The row position is read when the user confirms, not when the dialog opened.
                AccessLevelAdapter.AccessLevelViewHolder holder = (AccessLevelAdapter.AccessLevelViewHolder) view.getTag();
                accessDetailsList.remove(holder.getAdapterPosition());
                accessAdapter.notifyDataSetChanged();
                alertDialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        // The shared menu is inflated with its retry item hidden, leaving save for this screen.
        menu.findItem(R.id.retry).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // While the add-tag menu is open, save only closes the menu; the form is checked
                // and saved only when it is closed.
                boolean isActive = (boolean) fabAddTagInfo.getTag();
                if (!isActive) {
                    if (isFormValid()) {
                        saveNewGuest(item);
                    }
                } else {
                    collapseFabMenu();
                }

                break;
            case android.R.id.home:
                // With the menu closed, home goes through onBackPressed and its exit dialog; with
                // the menu open it falls through to the default handling and the menu stays open.
                boolean isFabMenuOpen = (boolean) fabAddTagInfo.getTag();

                if (!isFabMenuOpen) {
                    onBackPressed();
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the form
     *
     * @return True if the form is valid
     */
    private boolean isFormValid() {

        // Checks run in order and stop at the first failure, which shows a message and focuses the
        // field: names, departments, email format, phone length and at least one access detail.
        if (TextUtils.isEmpty(firstName.getText())) {
            AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                    getString(R.string.select_guest_validation_first_name));
            firstName.requestFocus();
        } else if (TextUtils.isEmpty(lastName.getText())) {
            AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                    getString(R.string.select_guest_validation_last_name));
            lastName.requestFocus();
        } else if (departments.getDepartments().size() <= 0
                || departmentSelector.getSelectedIndicies().size() <= 0) {
            AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                    getString(R.string.select_department_toast));
            departmentSelector.setFocusable(true);
            departmentSelector.requestFocus();
        } else if (!TextUtils.isEmpty(email.getText()) && !ActAddGuest.isValidEmail(email.getText().toString())) {
            AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                    getString(R.string.select_guest_validation_email));
            email.requestFocus();

        } else if (!TextUtils.isEmpty(cellPhone.getText()) && cellPhone.length() <= 9) {
            AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                    getString(R.string.select_guest_validation_cell_phone));
            cellPhone.requestFocus();
        } else if (accessDetailsList.isEmpty()) {
            AppUtils.showMessage(ActEditGuest.this, getString(R.string.app_name),
                    "Add access details.");

        } else {
            return true;
        }
        return false;
    }

    /**
     * Runs the update task to save an edited guest
     *
     * @param item Menu item that was clicked
     */
    private void saveNewGuest(MenuItem item) {

        // The save item is given to the dialog along with the message; the dialog is dismissed by
        // updateReceiver when the result broadcast arrives, or just below when offline.
        progressDialog = new LoadingDialog(ActEditGuest.this, getResources().getString(R.string.save_new_guest), item);
        newGuest.setGuestId(guest.getGuestId());
        newGuest.setFirstName(firstName.getText().toString());
        newGuest.setLastName(lastName.getText().toString());

        // A spinner still on the "-1" placeholder leaves the guest type unset on newGuest.
        if (!((Entity) guestTypeSpinner.getSelectedItem()).getKey().equalsIgnoreCase("-1")) {
            newGuest.setGuestTypeId(((Entity) guestTypeSpinner.getSelectedItem()).getKey());
            newGuest.setGuestType(((Entity) guestTypeSpinner.getSelectedItem()).getValue());
        }

        ArrayList<GuestDepartments> selectedDepartments = new ArrayList<>();

        if (departments.getDepartments().size() > 0) {
            // The selected entities are the Department objects loaded in setupDepartments, cast
            // back to read their id and name.
            for (Department department : (ArrayList<Department>) (ArrayList) departmentSelector.getmSelectedEntitiesList()) {
                GuestDepartments guestDepartments = new GuestDepartments();
                guestDepartments.setDepartmentId(department.getDepartmentId());
                guestDepartments.setDepartmentName(department.getDepartmentName());
                selectedDepartments.add(guestDepartments);
            }
            Logger.logDebug("selected department", "" + selectedDepartments);
            newGuest.setDepartments(selectedDepartments);
        }

        if (!TextUtils.isEmpty(guestOf.getText())) {
            newGuest.setGuestOf(guestOf.getText().toString());
        }
        if (!TextUtils.isEmpty(affiliation.getText())) {
            newGuest.setAffiliation(affiliation.getText().toString());
        }
        if (!TextUtils.isEmpty(email.getText())) {
            newGuest.setEmail(email.getText().toString());
        }
        if (!TextUtils.isEmpty(cellPhone.getText())) {
            newGuest.setCellPhone(cellPhone.getText().toString());
        }
        if (!TextUtils.isEmpty(notesText.getText())) {
            newGuest.setNotes(notesText.getText().toString());
        }

        // The local id is the account id followed by the current time in milliseconds, as digits;
        // account "42" and time 123456 give 42123456. Long.parseLong throws if the account id is
        // not numeric.
        newGuest.setLocalUniqueId(String.valueOf(Long.parseLong(preferences.getString("account_id") + System.currentTimeMillis())));
        // Marks the record as not yet synced and active before it is handed to the save task.
        newGuest.setSync(0);
        newGuest.setStatus(1);
        newGuest.setAccountId(Integer.valueOf(preferences.getString("account_id")));
        newGuest.setAccessDetails(accessDetailsList);

        newGuest.setFacilities(guest.getFacilities());
        // The save runs on the worker pool only with a connection; offline, the dialog is closed
        // and a message shown instead.
        if (AppUtils.isNetworkAvailable(ActEditGuest.this)) {
            TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                @Override
                public void run() {
                    createSaveTask(newGuest).run();
                }
            });
        } else {
            progressDialog.dismissAndEnable();
            AppUtils.showMessage(ActEditGuest.this, getResources().getString(R.string.app_name),
                    getString(R.string.connection_error_internet));
        }

    }

    /**
     * The task that uploads the saved guest. ActAddGuest sends it as a new guest instead.
     */
    protected Runnable createSaveTask(Guest savedGuest) {
        // The task runs on a worker thread; the screen learns the outcome only through
        // updateReceiver.
        return new UpdateGuestSyncTask(ActEditGuest.this, savedGuest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate when a guest was passed in.
        localBroadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open add-tag menu; only with the menu closed does it ask before
        // leaving.
        boolean isFabMenuOpen = (boolean) fabAddTagInfo.getTag();

        if (isFabMenuOpen) {
            collapseFabMenu();
        } else {
            new OptionDialog(ActEditGuest.this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.msg_exit_update_credential), new OptionDialog.OptionListener() {
                @Override
                public boolean onPositive(DialogInterface dialog, int id) {
                    // Leaving deletes the file at photoUri, which processCapturedPhoto reuses for
                    // the processed photo, so an unsaved capture is not left behind.
                    if (photoUri != null) {
                        File file = new File(photoUri.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    finish();
                    return true;
                }

                @Override
                public boolean onNegative(DialogInterface dialog, int id) {
                    return false;
                }

                @Override
                public boolean onDismissRequested(DialogInterface dialog) {
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        boolean isFabMenuOpen = (boolean) fabAddTagInfo.getTag();
        // A press anywhere that has this listener closes an open menu and is consumed, so it does
        // not also start the tapped view's own action.
        if (isFabMenuOpen && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {   //when fab menu is visible and a touch is detected
            collapseFabMenu();                                                       //close menu and return true to tell the listener we have handled it
            return true;
        } else {
            switch (view.getId()) {
                case R.id.firstName:
                    // Otherwise a touch on the first name field only makes its cursor visible, and
                    // false lets the field handle the event normally.
                    firstName.setCursorVisible(true);
                    break;
                default:
                    break;
            }
        }

        //else return false to allow the linked listener to recognize the event
        return false;
    }

}
