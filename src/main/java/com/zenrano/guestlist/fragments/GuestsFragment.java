/*
 * Shows the guest list as a RecyclerView fed by a cursor loader over guest_list_view, with a
 * right-hand filter drawer, a search box and up to three add buttons chosen from the account's
 * permissions. Each change to a filter check box or to the search text calls reloadGuests, which
 * restarts the loader. onCreateLoader then rebuilds the SQL in buildGuestQuery from the current
 * check states and searchQuery, and onLoadFinished swaps the new cursor into the adapter. Row taps
 * and row buttons arrive in onClick, which reads the tapped row from the shared cursor by adapter
 * position and opens an editor, a detail screen or a scanner. Scanner results come back in
 * onActivityResult and use the selectedGuestId and isQuick saved before launch; pull-to-refresh
 * starts four sync tasks whose GUEST_LIST_UPDATED broadcasts reload the list and stop the spinner.
 */
package com.zenrano.guestlist.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ATIDActivity;
import com.zenrano.guestlist.activites.ActAddGuest;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.activites.ActEditGuest;
import com.zenrano.guestlist.activites.ActQuickCred;
import com.zenrano.guestlist.activites.ActResuableCred;
import com.zenrano.guestlist.activites.ActScanDetailView;
import com.zenrano.guestlist.activites.ActScanSimpleView;
import com.zenrano.guestlist.adapter.GuestAdapter;
import com.zenrano.guestlist.database.ContactsCursorLoader;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.models.contacts.ContactFacility;
import com.zenrano.guestlist.models.contacts.Contacts;
import com.zenrano.guestlist.models.devices.Device;
import com.zenrano.guestlist.models.devices.Devices;
import com.zenrano.guestlist.models.devices.FacilityDevice;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.GuestFacilities;
import com.zenrano.guestlist.models.guests.Guests;
import com.zenrano.guestlist.models.quickCredentials.QuickCredential;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialFacilities;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentials;
import com.zenrano.guestlist.services.sync.GuestSyncTask;
import com.zenrano.guestlist.services.sync.QuickCredentialSyncTask;
import com.zenrano.guestlist.services.sync.ReusableCredentialSyncTask;
import com.zenrano.guestlist.services.sync.ScanListFetcher;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.ListDividerDecoration;

import java.util.ArrayList;

/**
 * The fragment is its own loader callback, refresh listener, search listener and click listener,
 * so one onClick serves the add buttons, their labels, the overlay, the filter check boxes and the
 * list rows.
 */
public class GuestsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,SearchView.OnQueryTextListener,View.OnClickListener {

    private FloatingActionButton newGuestFab;
    private FloatingActionButton newQuickCredFab;
    private FloatingActionButton newReusableCredFab;
    /**
     * The single add button that stays on screen. setupFabForAccount picks it from the three
     * buttons by permission, and scroll hiding, updateFabState and fabBottomMargin all act on it.
     * It stays null when no add permission applies; the scroll listener and updateFabState check
     * for that.
     */
    private FloatingActionButton activeFab;
    private TextView emptyTextView;
    private TextView eventNameText;
    /**
     * Dimming layer shown behind the open add menu. Tapping it reaches onClick, which hides it and
     * closes the menu with the rotate-back animation.
     */
    public ImageView backgroundOverlay;
    private TextView reusableCredLabel;
    private TextView quickCredLabel;
    private TextView guestLabel;
    private CardView newGuestCard;
    private CardView newQuickCredCard;
    private CardView newReusableCard;
    /**
     * Loaded once in initViews and reused by showFabMenu and hideFabMenu each time the add menu
     * opens or closes.
     */
    private Animation fabOpenAnim;
    private Animation fabCloseAnim;
    private Animation rotateForwardAnim;
    private Animation rotateBackwardAnim;

    /**
     * Filter check boxes in the drawer. They stay null until initFilterDrawer runs, and
     * buildGuestQuery reads their checked state on every reload.
     */
    private CheckedTextView guestWithCredentialsCheck;
    private CheckedTextView guestWithoutCredentialsCheck;
    private CheckedTextView quickCredentialsCheck;
    private CheckedTextView reusableCredentialsCheck;
    private CheckedTextView scheduledCheck;
    private CheckedTextView checkedInCheck;
    private CheckedTextView checkedOutCheck;

    private RecyclerView guestRecyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult. They must stay
     * distinct from each other, from 1 (used when an add screen is started for a result) and from
     * IntentIntegrator.REQUEST_CODE, because the first matching branch there wins.
     */
    private final int atidRequestCode = 894;
    private final int bluetoothEnableRequestCode = 838;
    private final int cameraPermissionRequestCode = 199;

    private NavigationView filterView;
    private DrawerLayout drawerLayout;

    /**
     * Shared by every FAB slide animation; static because it holds no per-fragment state.
     */
    private static final Interpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    /**
     * Created lazily by animateFab for the first button passed to it, then reused and cancelled on
     * each later slide.
     */
    private ViewPropertyAnimatorCompat fabAnimator;
    /**
     * True while a downward scroll has slid activeFab out of view. It stops repeated hide
     * animations and tells an upward scroll to bring the button back.
     */
    private boolean fabHiddenByScroll;
    /**
     * Measured from the bottom bar after layout, so it is 0 until the posted runnable in initViews
     * runs. Every margin method adds it so buttons sit above the bar.
     */
    private int bottomBarHeight;
    /**
     * Distance the active button slides down when hidden by scrolling: its own bottom margin plus
     * the bar height, enough to move it past the bottom edge.
     */
    private int fabBottomMargin;

    /**
     * Opened in onCreate and closed in onDestroy, so it stays open for the whole life of the
     * fragment and is shared with every loader.
     */
    private SQLiteDatabase database;
    private GuestAdapter guestAdapter;
    /**
     * Latest cursor from the loader. Click handlers move it to a row's adapter position, which
     * lines up because the adapter displays this same cursor.
     */
    private Cursor cursor;

    /**
     * Two-tap state for the add menu: the first tap on the main button opens the menu and sets
     * this, and the second tap launches the screen.
     */
    public boolean fabMenuOpen = false;
    private final int loaderId = 1;
    /**
     * Value of the quick column for the last row acted on, where 0 means a guest and anything else
     * a quick credential. openScanDetail and the scan result path rely on it being set first.
     */
    private int isQuick;
    private LoadingDialog loadingDialog;
    /**
     * Id of the row whose scan button or editor was used last. It is kept here because scanner
     * results arrive later in onActivityResult and must be applied to this row.
     */
    private String selectedGuestId;
    /**
     * Kept so onDestroy can stop and reset the same loader instance.
     */
    private ContactsCursorLoader loader;
    /**
     * Search text with single quotes already doubled by onQueryTextChange. Empty means
     * buildGuestQuery adds no search clause.
     */
    private String searchQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the search and filter actions.
        setHasOptionsMenu(true);
        database = DatabaseManager.getInstance().openDatabase();
        // Initialised here, before initViews and setupFabForAccount run the DbUtil permission
        // checks.
        DbUtil.init(preferenceStore);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFilterDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_guests, container, false);
        initViews(view);
        // Registered per view and unregistered in onDestroyView, so the receiver never touches
        // views that have been destroyed.
        broadcastManager.registerReceiver(updateReceiver,new IntentFilter("GUEST_LIST_UPDATED"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load of the list. It comes before onActivityCreated, so the filter check boxes are
        // still null and buildGuestQuery falls back to showing every status and type.
        reloadGuests();
    }

    private void initViews(View view) {
        // The fragment has to be hosted by ActDashboard; any other activity makes this cast throw
        // ClassCastException.
        ActDashboard actDashboard = (ActDashboard) getActivity();
        ActionBar actionBar = actDashboard.getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getResources().getString(R.string.guests_fragment_title));

        guestRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewGuests);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        emptyTextView = (TextView) view.findViewById(R.id.emptyText);

        eventNameText = (TextView) view.findViewById(R.id.txtEventName);
        backgroundOverlay = (ImageView) view.findViewById(R.id.fabBackGround);
        newGuestFab = (FloatingActionButton) view.findViewById(R.id.fabNewGuest);
        newQuickCredFab = (FloatingActionButton) view.findViewById(R.id.fabNewQuickCredentials);
        newReusableCredFab = (FloatingActionButton) view.findViewById(R.id.fabNewReusableCredentials);

        reusableCredLabel = (TextView) view.findViewById(R.id.txtNewReusableCred);
        quickCredLabel = (TextView) view.findViewById(R.id.txtNewQuickCredentials);
        guestLabel = (TextView) view.findViewById(R.id.txtNewGuest);

        newGuestCard = (CardView) view.findViewById(R.id.cardNewGuest);
        newQuickCredCard = (CardView) view.findViewById(R.id.cardNewQuickCredential);
        newReusableCard = (CardView) view.findViewById(R.id.cardNewReusable);

        newGuestFab.setOnClickListener(this);
        newQuickCredFab.setOnClickListener(this);
        newReusableCredFab.setOnClickListener(this);
        reusableCredLabel.setOnClickListener(this);
        guestLabel.setOnClickListener(this);
        quickCredLabel.setOnClickListener(this);

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(this);
        backgroundOverlay.setOnClickListener(this);

        // GuestList accounts show the event name and then replace the action bar title with the
        // signed-in user's or device's name.
        if (preferenceStore.getString("account_module").equals("GuestList")) {
            showEventName();
            showUserTitle();
        }

        fabOpenAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
        fabCloseAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close);
        rotateForwardAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_backward);
        // The bottom bar is found by its tag inside the activity's coordinator layout, so it must
        // already exist when this view is created.
        final com.roughike.bottombar.BottomBar bottomBar = (com.roughike.bottombar.BottomBar) getActivity()
                .findViewById(R.id.myCoordinator).findViewWithTag("BOTTOMBAR");

        // the FAB layout depends on the bottom bar height, which is only known after layout
        bottomBar.post(new Runnable() {
            @Override
            public void run() {
                bottomBarHeight = bottomBar.getBar().getHeight();
                try {
                    // setupFabForAccount runs here rather than directly so its margin math can use
                    // the measured bottomBarHeight instead of 0.
                    setupFabForAccount();

                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) activeFab
                            .getLayoutParams();
                    // The margin read here already includes bottomBarHeight from the margin
                    // methods. Adding the bar height again gives a slide distance that carries the
                    // button below the bar.
                    fabBottomMargin = params.bottomMargin + bottomBarHeight;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Auto-measure is off and the size is fixed, so item changes do not re-measure the
        // RecyclerView itself. Up to 20 off-screen item views are kept ready for reuse.
        layoutManager.setAutoMeasureEnabled(false);

        guestRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 1, 1));
        guestRecyclerView.setHasFixedSize(true);
        guestRecyclerView.setLayoutManager(layoutManager);
        guestRecyclerView.setItemAnimator(new DefaultItemAnimator());
        guestRecyclerView.setItemViewCacheSize(20);
        guestRecyclerView.setDrawingCacheEnabled(true);
        // Starts with a null cursor, which onLoadFinished swaps out later. The fragment is passed
        // in, and onClick expects the row and scan button views to carry their GuestViewHolder as
        // a tag.
        guestAdapter = new GuestAdapter(getActivity(), cursor, this);
        guestRecyclerView.setAdapter(guestAdapter);

        guestRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Per-listener state: the last scroll state and the last vertical delta, used to
            // evaluate again when only the state changes.
            int scrollState = RecyclerView.SCROLL_STATE_IDLE;
            int lastDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                this.scrollState = newState;
                // Runs the show/hide check again with the last delta whenever the state changes. A
                // drag that ends in a fling is then judged under SETTLING, even if no further
                // scroll event with a positive dy comes.
                this.onScrolled(recyclerView, 0, lastDy);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                lastDy = dy;
                if (dy > 0) {
                    // A downward delta hides the button only while settling or idle, never
                    // mid-drag. For example, drag down, release, and the state change to SETTLING
                    // with lastDy > 0 slides it out by fabBottomMargin.
                    if (activeFab != null && !fabHiddenByScroll
                            && (RecyclerView.SCROLL_STATE_SETTLING == scrollState ||
                            RecyclerView.SCROLL_STATE_IDLE == scrollState)) {
                        translateFab(activeFab, fabBottomMargin);
                        fabHiddenByScroll = true;
                    }

                } else if (dy < 0) {
                    if (fabHiddenByScroll) {
                        // Any upward movement restores the button, but updateFabState hides it
                        // again unless manage mode or web login allows adding.
                        updateFabState();
                    }
                }
            }
        });
    }

    private void translateFab(FloatingActionButton fab, int translation) {
        // animateFab prepares or cancels the shared animator first, so a new slide starts from
        // wherever a running one was stopped.
        animateFab(fab);
        fabAnimator.translationY(translation).start();
    }

    private void animateFab(FloatingActionButton fab) {
        if (fabAnimator == null) {
            // The animator is bound to the view passed the first time; later calls reuse it with a
            // 300 ms duration and the fast-out-slow-in curve.
            fabAnimator = ViewCompat.animate(fab);
            fabAnimator.setDuration(300L);
            fabAnimator.setInterpolator(fastOutSlowInInterpolator);
        } else {
            fabAnimator.cancel();
        }
    }

    /**
     * Builds the filter panel and adds it to the activity's drawer layout at the END edge, 240 dp
     * wide. The panel is removed again in onDestroyView, so each new view adds exactly one panel.
     */
    private void initFilterDrawer() {
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                Math.round(AppUtils.dpToPx(getResources(), 240)), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity =  Gravity.END;

        filterView = (NavigationView) View.inflate(getContext(), R.layout.frag_guests_filters, null);
        drawerLayout.addView(filterView, params);

        guestWithCredentialsCheck = (CheckedTextView) filterView.findViewById(R.id.chkGuestWithCredentials);
        guestWithoutCredentialsCheck = (CheckedTextView) filterView.findViewById(R.id.chkGuestWithOutCredentials);
        quickCredentialsCheck = (CheckedTextView) filterView.findViewById(R.id.chkQuickCredentials);
        reusableCredentialsCheck = (CheckedTextView) filterView.findViewById(R.id.chkReusableCredentials);
        scheduledCheck = (CheckedTextView) filterView.findViewById(R.id.chkScheduled);
        checkedInCheck = (CheckedTextView) filterView.findViewById(R.id.chkCheckedIn);
        checkedOutCheck = (CheckedTextView) filterView.findViewById(R.id.chkCheckedOut);

        guestWithCredentialsCheck.setOnClickListener(this);
        guestWithoutCredentialsCheck.setOnClickListener(this);
        quickCredentialsCheck.setOnClickListener(this);
        reusableCredentialsCheck.setOnClickListener(this);

        // GuestList accounts hide the credential-type filters. buildGuestQuery reads those boxes
        // only for GuestListPlus, so hidden boxes have no effect on the query.
        if (preferenceStore.getString("account_module").equals("GuestList")) {
            TextView tvFilterBy = (TextView) filterView.findViewById(R.id.lableFilterBy);
            tvFilterBy.setVisibility(View.GONE);
            guestWithCredentialsCheck.setVisibility(View.GONE);
            guestWithoutCredentialsCheck.setVisibility(View.GONE);
            quickCredentialsCheck.setVisibility(View.GONE);
            reusableCredentialsCheck.setVisibility(View.GONE);

        } else {
            guestWithCredentialsCheck.setOnClickListener(this);
            guestWithoutCredentialsCheck.setOnClickListener(this);
            quickCredentialsCheck.setOnClickListener(this);
            reusableCredentialsCheck.setOnClickListener(this);
        }

        scheduledCheck.setOnClickListener(this);
        checkedInCheck.setOnClickListener(this);
        checkedOutCheck.setOnClickListener(this);

        float topInDp = 32;
        float topStatusBarPadding = 8;

        // 32 + 2 gives 34 dp of top padding on Lollipop and later, where the drawer may draw under
        // the status bar; older versions use 8 dp.
        topInDp = AppUtils.dpToPx(getActivity().getResources(), topInDp + 2);
        topStatusBarPadding = AppUtils.dpToPx(getActivity().getResources(), topStatusBarPadding);

        if (AppUtils.isLollipopOrLater())
            filterView.setPadding(0, (int) topInDp, 0, 0);
        else
            filterView.setPadding(0, (int) topStatusBarPadding, 0, 0);
    }

    private void reloadGuests() {
        try {
            // restartLoader drops the previous loader and calls onCreateLoader again, so the query
            // is rebuilt from the current filters and searchQuery on every call.
            if (getLoaderManager() != null)
                getLoaderManager().restartLoader(loaderId, null, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.guests_search_menu, menu);
        // The search field's cursor is tinted white, text changes go to onQueryTextChange, and
        // styleSearchView whitens every text view inside.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        AppUtils.tintCursor((EditText) searchView.findViewById(R.id.search_src_text), Color.WHITE);
        searchView.setOnQueryTextListener(this);
        styleSearchView(searchView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filterGuestList:
                // Opens the drawer at the END edge, where initFilterDrawer placed the filter
                // panel.
                drawerLayout.openDrawer(Gravity.END);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateFabState() {
        if (activeFab != null) {
            // The add button is usable only in manage mode or with a web login. Otherwise it is
            // hidden and made unclickable, even after scrolling back up.
            if (preferenceStore.getBoolean("manage_mode") ||
                    TextUtils.equals(preferenceStore.getString("login_type"), "web")) {
                if (activeFab.getVisibility() == View.INVISIBLE)
                    activeFab.setVisibility(View.VISIBLE);

                // Slides back to 0 and clears fabHiddenByScroll, so the next downward scroll can
                // hide it again.
                translateFab(activeFab, 0);
                activeFab.setClickable(true);
                fabHiddenByScroll = false;
            } else {
                activeFab.hide();
                activeFab.setClickable(false);
            }
        }
    }

    private void setupFabForAccount() {
        // Picks the visible add button. GuestList uses only the guest button; GuestListPlus tries
        // guest, then quick, then reusable credential. For example, with quick and reusable
        // allowed but not guest, the quick button becomes active, takes the ic_action_name icon
        // and sits 16 dp above the bar.
        try {
            // Runs from a posted runnable, so the fragment may already be detached; isAdded guards
            // the getContext and resource calls.
            if (isAdded()) {
                if (preferenceStore.getString("account_module").equalsIgnoreCase("GuestList")) {
                    if (DbUtil.canAddGuest()) {
                        newGuestFab.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_new_guest));
                        activeFab = newGuestFab;
                        updateFabState();
                        updateFabMargins(false);
                    }

                } else {
                    if (DbUtil.canAddGuest()) {
                        activeFab = newGuestFab;
                        updateFabState();
                        // When other menu items exist, the guest button keeps its current icon
                        // here; showFabMenu switches it to ic_new_guest when the menu opens.
                        if (DbUtil.canAddQuickCredential() || DbUtil.canAddReusableCredential()) {

                        } else {
                            newGuestFab.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_new_guest));
                        }
                        // Passing true stacks the other permitted buttons above the guest button.
                        updateFabMargins(true);
                    } else if (DbUtil.canAddQuickCredential()) {
                        activeFab = newQuickCredFab;
                        updateFabState();
                        if (DbUtil.canAddReusableCredential()) {
                            newQuickCredFab.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_action_name));
                        }
                        updateQuickFabMargins(16, 25);

                    } else if (DbUtil.canAddReusableCredential()) {
                        activeFab = newReusableCredFab;
                        updateFabState();
                        updateReusableFabMargins(16, 25);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places the guest button 16 dp and its label card 25 dp above the bottom bar. With isShift
     * true, the next permitted button goes at 90 and 102 dp. With all three permissions,
     * updateQuickFabMargins then moves the reusable button to 160 and 172 dp, giving a three-step
     * stack.
     */
    public void updateFabMargins(boolean isShift) {
        CoordinatorLayout.LayoutParams guestFabParams = (CoordinatorLayout.LayoutParams) newGuestFab.getLayoutParams();
        newGuestFab.setLayoutParams(guestFabParams);
        CoordinatorLayout.LayoutParams guestCardParams = (CoordinatorLayout.LayoutParams) newGuestCard.getLayoutParams();
        newGuestCard.setLayoutParams(guestCardParams);
        guestFabParams.bottomMargin = (int) AppUtils.dpToPx(getResources(), 16) + bottomBarHeight;
        newGuestFab.setLayoutParams(guestFabParams);
        guestCardParams.bottomMargin = (int) AppUtils.dpToPx(getResources(), 25) + bottomBarHeight;
        newGuestCard.setLayoutParams(guestCardParams);

        if (isShift) {
            if (DbUtil.canAddQuickCredential()) {
                updateQuickFabMargins(90, 102);
            } else if (DbUtil.canAddReusableCredential()) {
                updateReusableFabMargins(90, 102);
            }
        }
    }

    /**
     * Sets the quick button and card heights in dp above the bar, then places the reusable button
     * over it: 160/172 when a guest button is also stacked below, otherwise 90/102. For example,
     * quick plus reusable only gives quick at 16 and reusable at 90.
     */
    public void updateQuickFabMargins(float fablines, float labelLines) {
        CoordinatorLayout.LayoutParams quickFabParams = (CoordinatorLayout.LayoutParams) newQuickCredFab.getLayoutParams();
        newQuickCredFab.setLayoutParams(quickFabParams);
        CoordinatorLayout.LayoutParams quickCardParams = (CoordinatorLayout.LayoutParams) newQuickCredCard.getLayoutParams();
        newQuickCredCard.setLayoutParams(quickCardParams);
        quickFabParams.bottomMargin = (int) AppUtils.dpToPx(getResources(), fablines) + bottomBarHeight;
        newQuickCredFab.setLayoutParams(quickFabParams);
        quickCardParams.bottomMargin = (int) AppUtils.dpToPx(getResources(), labelLines) + bottomBarHeight;
        newQuickCredCard.setLayoutParams(quickCardParams);

        if (DbUtil.canAddGuest() && DbUtil.canAddReusableCredential()) {
            updateReusableFabMargins(160, 172);
        } else if (DbUtil.canAddReusableCredential()) {
            updateReusableFabMargins(90, 102);
        }
    }

    /**
     * Final step of the stack. It only sets the reusable button and card margins and places
     * nothing above them.
     */
    public void updateReusableFabMargins(float fablines, float labelLines) {
        CoordinatorLayout.LayoutParams reusableFabParams = (CoordinatorLayout.LayoutParams) newReusableCredFab.getLayoutParams();
        newReusableCredFab.setLayoutParams(reusableFabParams);
        CoordinatorLayout.LayoutParams reusableCardParams = (CoordinatorLayout.LayoutParams) newReusableCard.getLayoutParams();
        newReusableCard.setLayoutParams(reusableCardParams);
        reusableFabParams.bottomMargin = (int) AppUtils.dpToPx(getResources(), fablines) + bottomBarHeight;
        newReusableCredFab.setLayoutParams(reusableFabParams);
        reusableCardParams.bottomMargin = (int) AppUtils.dpToPx(getResources(), labelLines) + bottomBarHeight;
        newReusableCard.setLayoutParams(reusableCardParams);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Built from searchQuery and the filter boxes as they are at this moment, which is why
        // every filter or search change goes through reloadGuests.
        String selectQuery = buildGuestQuery(searchQuery);
        loader = new ContactsCursorLoader(getContext(), database, selectQuery);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The load can finish after the fragment has left its activity; views and adapter are then
        // left alone.
        if (getActivity() == null) return;
        cursor = data;

        // Both branches swap in the cursor, even an empty one. The row count only decides whether
        // the empty-list text is shown.
        if (cursor.getCount() > 0) {
            guestAdapter.swapCursor(cursor);
            emptyTextView.setVisibility(View.GONE);
        } else {
            guestAdapter.swapCursor(cursor);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's hold on the cursor the loader is about to invalidate.
        guestAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        // Every exception in the handlers below is caught and printed, so a failing click leaves
        // the screen as it was.
        try {
            switch (v.getId()) {
                case R.id.fabBackGround: {
                    v.setVisibility(View.GONE);
                    // true selects the rotate-back close, restoring the main button's plus-style
                    // icon, rather than the plain close used when a screen is launched.
                    hideFabMenu(true);
                    break;
                }
                // Row and scan button ids come from the adapter's item layout; both handlers
                // expect the view's tag to be its GuestViewHolder.
                case R.id.linearLayoutAdapterGuest: {
                    onGuestItemClick(v);
                    break;
                }
                case R.id.btnFragGuest: {
                    onScanButtonClick(v);
                    break;
                }
                case R.id.fabNewReusableCredentials: {
                    openReusableCredentialScreen();
                    break;
                }
                case R.id.txtNewReusableCred: {
                    openReusableCredentialScreen();
                    break;
                }
                case R.id.fabNewQuickCredentials: {
                    openQuickCredentialScreen();
                    break;
                }
                case R.id.txtNewQuickCredentials: {
                    openQuickCredentialScreen();
                    break;
                }
                case R.id.fabNewGuest: {
                    openAddGuestScreen();
                    break;
                }
                case R.id.txtNewGuest: {
                    openAddGuestScreen();
                    break;
                }
                case R.id.chkGuestWithCredentials:
                case R.id.chkGuestWithOutCredentials:
                case R.id.chkQuickCredentials:
                case R.id.chkReusableCredentials: {
                    final CheckedTextView checkedTextView = (CheckedTextView) v;
                    // The toggle has to come before the reload, because buildGuestQuery reads
                    // isChecked while it builds the new query.
                    checkedTextView.toggle();
                    reloadGuests();
                    break;
                }
                case R.id.chkScheduled:
                case R.id.chkCheckedIn:
                case R.id.chkCheckedOut:
                    final CheckedTextView checkedTextView = (CheckedTextView) v;
                    checkedTextView.toggle();
                    reloadGuests();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onGuestItemClick(View v) {
        // getAdapterPosition returns NO_POSITION while the item is being removed or rebound; such
        // taps are ignored.
        final int position = ((GuestAdapter.GuestViewHolder) v.getTag()).getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            cursor.moveToPosition(position);
            isQuick = cursor.getInt(cursor.getColumnIndex("quick"));
            // Device logins act only in manage mode and skip role checks; outside manage mode a
            // tap does nothing.
            if (preferenceStore.getString("login_type").equals("device")) {
                if (preferenceStore.getBoolean("manage_mode")) {
                    if (isQuick == 0)
                        openGuestEditor(v);
                    else
                        openQuickCredentialDetail(v);
                }
            } else {
                // Web logins with role restrictions need the matching edit permission and
                // otherwise get a message. Unrestricted logins open the editor or detail screen
                // directly.
                if (DbUtil.hasRoleRestrictions(preferenceStore)) {
                    if (isQuick == 0) {
                        if (DbUtil.canEditGuest()) {
                            openGuestEditor(v);
                        } else {
                            AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), "You don't have permission to edit guest details.");
                        }
                    } else {
                        if (DbUtil.canEditQuickCredential()) {
                            openQuickCredentialDetail(v);
                        } else {
                            AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name), "You don't have permission to edit quick credential details.");
                        }
                    }
                } else {
                    if (isQuick == 0)
                        openGuestEditor(v);
                    else
                        openQuickCredentialDetail(v);
                }

            }
        }
    }

    private void onScanButtonClick(View v) {
        // Created before the row lookup; both launch paths below dismiss it.
        loadingDialog = new LoadingDialog(getActivity(), getResources().getString(R.string.guest_load_data));
        final int position = ((GuestAdapter.GuestViewHolder) v.getTag()).getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            cursor.moveToPosition(position);
            selectedGuestId = cursor.getString(cursor.getColumnIndex("guest_id"));
            isQuick = cursor.getInt(cursor.getColumnIndex("quick"));
            // The row button's label decides the action: Scan launches a scanner, and any other
            // label opens the scan detail screen.
            if (((Button) v).getText().toString().equalsIgnoreCase("Scan")) {
                loadingDialog.dismiss();
                // Scanner type 0 means the camera. Any other value uses the Bluetooth reader,
                // asking first to turn Bluetooth on, and that request's result resumes in
                // onActivityResult.
                if (preferenceStore.getInt("selected_scanner_type") == 0)
                    checkCameraPermissionAndScan();
                else if (bluetoothAdapter.isEnabled())
                    startAtidScan();
                else
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                            bluetoothEnableRequestCode);
            } else {
                openScanDetail();
                loadingDialog.dismiss();
            }
        }
    }

    private void openScanDetail() {
        Intent intent;
        // A device setting of "1" selects the detailed view; any other value, including empty,
        // selects the simple one.
        if (preferenceStore.getString("device_setting_detail_view").equalsIgnoreCase("1")) {
            intent = new Intent(getActivity(), ActScanDetailView.class);
        } else {
            intent = new Intent(getActivity(), ActScanSimpleView.class);
        }
        // Guests pass their id as guest_id and quick credentials pass it as quick_credential_id,
        // with guestType telling the screen which extra to read.
        if (isQuick == 0) {
            intent.putExtra("guest_id", selectedGuestId);
            intent.putExtra("guestType", "guest");
            getActivity().startActivity(intent);
        } else {
            intent.putExtra("quick_credential_id", selectedGuestId);
            intent.putExtra("guestType", "quick");
            getActivity().startActivity(intent);
        }
    }

    private void checkCameraPermissionAndScan() {
        // Runtime permission is checked only from Marshmallow on; earlier versions grant it at
        // install, so the scan starts at once.
        if (AppUtils.isMarshmallowOrLater()) {
            if (!AppUtils.hasPermission(getActivity().getApplicationContext(), android.Manifest.permission.CAMERA)) {
                AppUtils.requestFragmentPermission(this, android.Manifest.permission.CAMERA, cameraPermissionRequestCode);
            } else {
                startBarcodeScan();
            }
        } else {
            startBarcodeScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraPermissionRequestCode) {
            // An empty grant array means the request was interrupted, and it is treated as a
            // denial.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScan();
            } else {
                // If the rationale check is false after a denial, as it is once the user chose not
                // to be asked again, a message explains the camera status.
                if (AppUtils.isMarshmallowOrLater() &&
                        !shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                    AppUtils.showMessage(getActivity(), getString(R.string.app_name),
                            getString(R.string.label_permission_camera_status));
                }
            }
        }
    }

    private void startBarcodeScan() {
        hideKeyboard();
        // configure and launch the barcode scanner screen
        final IntentIntegrator barcodeScanner = IntentIntegrator.forSupportFragment(this);
        barcodeScanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        barcodeScanner.setPrompt(getString(R.string.app_name));
        barcodeScanner.setCameraId(0);
        barcodeScanner.setBeepEnabled(false);
        barcodeScanner.setOrientationLocked(true);
        barcodeScanner.setBarcodeImageEnabled(false);
        barcodeScanner.initiateScan();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when nothing has focus; there is then no window token to
            // hide the keyboard from.
            if (getActivity().getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startAtidScan() {
        Intent intent = new Intent(getActivity(), ATIDActivity.class);
        // These extras tell the reader screen it was opened from a list row rather than the
        // dashboard. It returns its scan under BLUETOOTH_SCAN_RESULT with atidRequestCode.
        intent.putExtra("IS_FROM_DASHBOARD", false);
        intent.putExtra("IS_LISTING_SCAN", true);
        startActivityForResult(intent, atidRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // A null result or null contents means the scan was cancelled, and nothing happens.
            final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null && scanResult.getContents() != null) {
                loadingDialog = new LoadingDialog(getActivity(), "Please wait...");
                // A zero delay still moves the tag check to a later message on the main thread, so
                // the loading dialog can appear before validateTagAndPerformAction runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DbUtil.validateTagAndPerformAction(getActivity(), scanResult.getContents(), selectedGuestId, false);
                        loadingDialog.dismissAndEnable();
                    }
                }, 0);
            }
        } else if (requestCode == 1) {
            if (DbUtil.canAddGuest()) {
                newGuestFab.clearAnimation();
                newGuestFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_name));
            } else if (DbUtil.canAddReusableCredential()) {
                newQuickCredFab.clearAnimation();
                newQuickCredFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_name));
            }
        } else {
            switch (requestCode) {
                case bluetoothEnableRequestCode:
                    // Continues the Bluetooth scan only if the user actually enabled the adapter;
                    // a refusal ends the flow quietly.
                    if (bluetoothAdapter.isEnabled())
                        startAtidScan();
                    break;
                case atidRequestCode:
                    if (resultCode == Activity.RESULT_OK) {
                        String scanData = intent.getStringExtra("BLUETOOTH_SCAN_RESULT");
                        DbUtil.validateTagAndPerformAction(getActivity(), scanData, selectedGuestId, false);
                    } else if (resultCode == Activity.RESULT_CANCELED && intent != null
                            && intent.hasExtra("ERROR_MESSAGE")) {
                        AppUtils.showMessage(getActivity(), getString(R.string.app_name),
                                intent.getStringExtra("ERROR_MESSAGE"));
                        AppUtils.logAndPlayNotificationFeedback(getActivity(), preferenceStore);
                    }
                    break;
            }
        }
    }

    private void openQuickCredentialScreen() {
        // The quick button is the main button only when guests cannot be added. With reusable
        // credentials also allowed it toggles the menu on the first tap and launches on the
        // second. Alone it launches directly. Otherwise it is a menu item that closes the menu and
        // launches.
        try {
            if (!DbUtil.canAddGuest() && DbUtil.canAddReusableCredential()) {
                if (fabMenuOpen) {
                    backgroundOverlay.setVisibility(View.GONE);
                    hideFabMenu(false);
                    Intent intent = new Intent(getActivity(), ActQuickCred.class);
                    startActivityForResult(intent, 1);
                } else {
                    backgroundOverlay.setVisibility(View.VISIBLE);
                    showFabMenu();
                }
            } else if (!DbUtil.canAddGuest() && !DbUtil.canAddReusableCredential()) {
                startActivity(new Intent(getActivity(), ActQuickCred.class));
            } else {
                backgroundOverlay.setVisibility(View.GONE);
                hideFabMenu(false);
                Intent intent = new Intent(getActivity(), ActQuickCred.class);
                startActivityForResult(intent, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openReusableCredentialScreen() {
        try {
            // With neither guest nor quick permission, the reusable button is the only one, so no
            // menu exists and the screen opens directly. Otherwise it is a menu item that closes
            // the menu first.
            if (!DbUtil.canAddGuest() && !DbUtil.canAddQuickCredential())
                startActivity(new Intent(getActivity(), ActResuableCred.class));
            else {
                backgroundOverlay.setVisibility(View.GONE);
                hideFabMenu(false);
                Intent intent = new Intent(getActivity(), ActResuableCred.class);
                startActivityForResult(intent, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openAddGuestScreen() {
        try {
            // For GuestListPlus the guest button opens the menu when other item types exist and
            // launches on the second tap. In GuestList, or with no other item types, it launches
            // directly.
            if (preferenceStore.getString("account_module").equals("GuestListPlus")) {
                if (!DbUtil.canAddQuickCredential() && !DbUtil.canAddReusableCredential()) {
                    startActivity(new Intent(getActivity(), ActAddGuest.class));
                } else if (fabMenuOpen) {
                    backgroundOverlay.setVisibility(View.GONE);
                    hideFabMenu(false);
                    Intent intent = new Intent(getActivity(), ActAddGuest.class);
                    startActivityForResult(intent, 1);
                } else {
                    backgroundOverlay.setVisibility(View.VISIBLE);
                    showFabMenu();
                }
            } else {
                startActivity(new Intent(getActivity(), ActAddGuest.class));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showFabMenu() {
        ((ActDashboard) getActivity()).setDrawerEnabled(false);

        if (DbUtil.canAddGuest()) {
            newGuestFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_new_guest));
            newGuestFab.startAnimation(rotateForwardAnim);
            newGuestCard.startAnimation(fabOpenAnim);
            newGuestFab.setClickable(true);
            guestLabel.setClickable(true);
        }

        if (DbUtil.canAddQuickCredential()) {
            newQuickCredFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_quick_cred));
            // When a guest button exists, the quick button is a menu item and fades in. Otherwise
            // it is the main button and rotates like the guest button would.
            if (DbUtil.canAddGuest()) {
                newQuickCredFab.startAnimation(fabOpenAnim);
                newQuickCredCard.startAnimation(fabOpenAnim);
            } else {
                newQuickCredFab.startAnimation(rotateForwardAnim);
                newQuickCredCard.startAnimation(fabOpenAnim);
            }
            newQuickCredFab.setClickable(true);
            quickCredLabel.setClickable(true);
        }

        if (DbUtil.canAddReusableCredential()) {
            newReusableCredFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_reusable_cred));
            newReusableCredFab.startAnimation(fabOpenAnim);
            newReusableCard.startAnimation(fabOpenAnim);
            newReusableCredFab.setClickable(true);
            reusableCredLabel.setClickable(true);
        }

        fabMenuOpen = true;
        ((ActDashboard) getActivity()).fragmentActive = true;

    }

    public void hideFabMenu(boolean firstStep) {
        // Only acts when the menu is open, so repeated calls are harmless. firstStep true (overlay
        // tap) rotates the main button back and restores its icon; false (launching a screen)
        // plays the close animation on it.
        try {
            if (fabMenuOpen) {
                if (DbUtil.canAddGuest()) {
                    if (firstStep) {
                        newGuestFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_name));
                        ViewCompat.setRotation(newGuestFab, 0);
                        newGuestFab.startAnimation(rotateBackwardAnim);
                    } else {
                        newGuestFab.startAnimation(fabCloseAnim);
                    }
                    newGuestCard.startAnimation(fabCloseAnim);
                    // Clickability of the other items is switched off in the guest branch, so they
                    // stop taking taps while hidden.
                    newQuickCredFab.setClickable(false);
                    newReusableCredFab.setClickable(false);
                    quickCredLabel.setClickable(false);
                    reusableCredLabel.setClickable(false);
                    guestLabel.setClickable(false);
                }
                if (DbUtil.canAddQuickCredential()) {
                    if (DbUtil.canAddGuest()) {
                        newQuickCredFab.startAnimation(fabCloseAnim);
                        newQuickCredCard.startAnimation(fabCloseAnim);
                    } else if (DbUtil.canAddReusableCredential()) {
                        if (firstStep) {
                            newQuickCredFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_name));
                            ViewCompat.setRotation(newQuickCredFab, 0);
                            newQuickCredFab.startAnimation(rotateBackwardAnim);
                        } else {
                            newQuickCredFab.startAnimation(fabCloseAnim);
                        }
                        newQuickCredCard.startAnimation(fabCloseAnim);
                        newReusableCredFab.setClickable(false);
                        reusableCredLabel.setClickable(false);
                    }
                }
                if (DbUtil.canAddReusableCredential()) {
                    newReusableCredFab.startAnimation(fabCloseAnim);
                    newReusableCard.startAnimation(fabCloseAnim);
                }
                ((ActDashboard) getActivity()).setDrawerEnabled(true);
                fabMenuOpen = false;
                ((ActDashboard) getActivity()).fragmentActive = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the loader's SQL from three optional parts joined by AND: a type clause
     * (GuestListPlus only), a check-in status clause and a search clause. For example, in
     * GuestList with Scheduled unchecked and search "ann", the result is "... FROM guest_list_view
     * AS GV WHERE check_in_status!=0 AND (affiliation LIKE '%ann%' OR ...) GROUP BY guest_id".
     */
    private String buildGuestQuery(String searchText) {
        StringBuilder selectQuery;

        boolean isCheckedIn = true;
        boolean isCheckedOut = true;
        boolean isScheduled = true;

        // Before initFilterDrawer has run the boxes are null, and every status counts as selected.
        if (checkedInCheck != null) {
            isCheckedIn = checkedInCheck.isChecked();
            isCheckedOut = checkedOutCheck.isChecked();
            isScheduled = scheduledCheck.isChecked();
        }

        // guest_id is also exposed as _id, and the averaged flag columns collapse the view's rows
        // into one row per guest for the GROUP BY.
        selectQuery = new StringBuilder("SELECT guest_id as _id, guest_id, name, affiliation, guest_type, photo," +
                " quick, avg(guest) as guest, avg(credential) as credential, reusable_rfid, RFID,  credential_type," +
                " avg(reusable) as reusable, GV.check_in_status as check_in_status,GV.scan_status as scan_status ")
                .append("FROM guest_list_view AS GV ");

        StringBuilder accountBuilder = new StringBuilder();

        boolean hasCred = false;
        boolean noCred = false;
        boolean isQuickCred = false;
        boolean isReusableCred = false;
        // Unchecked type boxes are left out. With the drawer not yet built, all four types are
        // included.
        if (preferenceStore.getString("account_module").equals("GuestListPlus")) {
            if (checkedInCheck != null) {
                hasCred = guestWithCredentialsCheck.isChecked();
                noCred = guestWithoutCredentialsCheck.isChecked();
                isQuickCred = quickCredentialsCheck.isChecked();
                isReusableCred = reusableCredentialsCheck.isChecked();
            } else {
                hasCred = true;
                noCred = true;
                isQuickCred = true;
                isReusableCred = true;
            }

            accountBuilder.append("(");
            if (hasCred) {
                // Credential and guest rows are each matched whether or not they are reusable; the
                // empty-string check keeps blank values out of the numeric comparison.
                accountBuilder.append(" (reusable=0 and credential!='' and credential >0) OR (reusable>0 and credential!='' and credential >0) OR");
            }
            if (noCred) {
                accountBuilder.append(" (reusable=0 and guest !='' and guest >0) OR (reusable>0 and guest !='' and guest >0) OR");
            }
            if (isQuickCred) {
                accountBuilder.append(" quick>0 OR");
            }
            if (isReusableCred) {
                accountBuilder.append(" reusable>0  OR");
            }
            if (hasCred || noCred || isQuickCred || isReusableCred) {

            } else {
                // no type selected: a condition that matches nothing
                accountBuilder.append(" quick=3 OR");
            }
            //delete last OR keyword
            accountBuilder.delete(accountBuilder.lastIndexOf("OR"), accountBuilder.length());
            accountBuilder.append(")");
        }

        //filter guests by check-in status
        StringBuilder filterByStatus = new StringBuilder();
        // The branches show status 0 as Scheduled, 1 to 2 as Checked In and 3 and up as Checked
        // Out. With all three boxes checked, the final branch adds no clause, so every status
        // shows.
        if (isScheduled || isCheckedIn || isCheckedOut) {
            if (isScheduled == false && isCheckedIn == true && isCheckedOut == true) {
                filterByStatus.append("  check_in_status!=0  ");
            } else if (isScheduled == false && isCheckedIn == true && isCheckedOut == false) {
                filterByStatus.append("  check_in_status>0 AND check_in_status<3 ");
            } else if (isScheduled == false && isCheckedIn == false && isCheckedOut == true) {
                filterByStatus.append("  check_in_status>2  ");
            } else if (isScheduled == true && isCheckedIn == true && isCheckedOut == false) {
                filterByStatus.append("  check_in_status<3  ");
            } else if (isScheduled == true && isCheckedIn == false && isCheckedOut == true) {
                filterByStatus.append("  (check_in_status=0 OR check_in_status>2)  ");
            } else if (isScheduled == true && isCheckedIn == false && isCheckedOut == false) {
                filterByStatus.append("  check_in_status=0  ");
            } else {
                filterByStatus.append("");
            }

        } else {
            // With all three status boxes cleared, a fixed literal comparison is used instead of
            // an empty clause, so a status condition is still present.
            filterByStatus.append("  check_in_status='#ISS247#'  ");
        }

        //fetch guests depending on search input
        StringBuilder filterBySearch = new StringBuilder();
        // searchText is the already-escaped searchQuery. The same term is matched as a substring
        // of affiliation, guest type or name.
        if (!TextUtils.isEmpty(searchText) && AppUtils.isValidText(searchText)) {
            filterBySearch.append(" (affiliation LIKE '%" + searchText + "%' OR guest_type LIKE '%" + searchText + "%' OR name LIKE '%" + searchText + "%' )  ");
        }

        // WHERE is added only if some part is non-empty, and AND goes only between two non-empty
        // neighbours. An empty status clause with a search gives "WHERE (type) AND (search)", and
        // all-empty parts give no WHERE at all.
        StringBuilder whereClaus = new StringBuilder(selectQuery.toString());
        //string builder objects are appended on their own order
        if (!TextUtils.isEmpty(accountBuilder.toString()) || !TextUtils.isEmpty(filterByStatus.toString())
                || !TextUtils.isEmpty(filterBySearch.toString())) {
            whereClaus.append(" WHERE ");
        }
        whereClaus.append(accountBuilder.toString());
        if (!TextUtils.isEmpty(accountBuilder.toString()) && (!TextUtils.isEmpty(filterByStatus.toString()) || !TextUtils.isEmpty(filterBySearch.toString()))) {
            whereClaus.append(" AND ");
        }

        whereClaus.append(filterByStatus.toString());
        if (!TextUtils.isEmpty(filterByStatus.toString()) && !TextUtils.isEmpty(filterBySearch.toString())) {
            whereClaus.append(" AND ");
        }
        whereClaus.append(filterBySearch.toString());
        whereClaus.append(" GROUP BY guest_id ");


        return whereClaus.toString();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Filtering already follows every keystroke, so submit only consumes the event.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Doubling single quotes keeps the text inside the SQL string literal, so O'Neil becomes
        // O''Neil in the LIKE pattern.
        searchQuery = s.replace("'", "''");
        reloadGuests();
        return true;
    }

    private void styleSearchView(View searchView) {
        // Walks the whole view tree of the search widget, so every TextView inside gets white text
        // and the search hint.
        if (searchView != null) {
            if (searchView instanceof TextView) {
                ((TextView) searchView).setTextColor(Color.WHITE);
                ((TextView) searchView).setHintTextColor(Color.WHITE);

                ((TextView) searchView).setHint(R.string.guests_search_hint);
            } else if (searchView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) searchView).getChildCount(); i++) {
                    styleSearchView(((ViewGroup) searchView).getChildAt(i));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView and the addView in initFilterDrawer, so a
        // re-created view neither leaks the receiver nor stacks a second filter panel.
        broadcastManager.unregisterReceiver(updateReceiver);
        if (drawerLayout != null && filterView != null) {
            drawerLayout.removeView(filterView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter gives up the cursor and the loader is stopped and destroyed before the
        // database opened in onCreate is closed, so no cursor outlives its database.
        guestAdapter.swapCursor(null);
        loader.stopLoading();
        loader.reset();
        getLoaderManager().destroyLoader(loaderId);
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void openQuickCredentialDetail(View v) {
        final int position = ((GuestAdapter.GuestViewHolder) v.getTag()).getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            cursor.moveToPosition(position);
            String guestId = cursor.getString(cursor.getColumnIndex("guest_id"));
            isQuick = cursor.getInt(cursor.getColumnIndex("quick"));
            Intent intent = new Intent(getActivity(), ActQuickCred.class);

            // Only rows whose quick value is exactly 1 open the detail screen; any other non-zero
            // value makes the tap do nothing.
            if (isQuick == 1) {
                QuickCredentials quickCredentials = new QuickCredentials();
                QuickCredential quickCredential = quickCredentials.getQuickCredFromDatabase("SELECT * FROM quick_credentials " +
                        "WHERE credential_id = " + guestId);
                ArrayList<QuickCredentialFacilities> facilities = quickCredential.getFacilitities();

                // Device logins are checked against the selected device's facilities and other
                // logins against the current user's; if either falls short, a message is shown
                // instead.
                if (preferenceStore.getString("login_type").equals("device")) {
                    if (hasDeviceQuickFacilityAccess(facilities)) {
                        intent.putExtra("quickObject", quickCredential);
                        getActivity().startActivity(intent);
                    } else {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name),
                                getResources().getString(R.string.less_facility_access));
                    }
                } else {
                    if (hasContactQuickFacilityAccess(facilities)) {
                        intent.putExtra("quickObject", quickCredential);
                        getActivity().startActivity(intent);
                    } else {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name),
                                getResources().getString(R.string.less_facility_access));
                    }
                }
            }
        }
    }

    private void openGuestEditor(View v) {
        final int position = ((GuestAdapter.GuestViewHolder) v.getTag()).getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            cursor.moveToPosition(position);
            selectedGuestId = cursor.getString(cursor.getColumnIndex("guest_id"));
            isQuick = cursor.getInt(cursor.getColumnIndex("quick"));
            Intent intent = new Intent(getActivity(), ActEditGuest.class);
            // Only plain guest rows (quick 0) load the full guest record from credentials and open
            // the editor, subject to the same device-or-user facility check.
            if (isQuick == 0) {
                Guests guests = new Guests();
                Guest guest = guests.getGuestFromDatabase("SELECT * FROM credentials WHERE guest_id =" + selectedGuestId);
                ArrayList<GuestFacilities> facilities = guest.getFacilities();

                if (preferenceStore.getString("login_type").equals("device")) {
                    if (hasDeviceFacilityAccess(facilities)) {
                        intent.putExtra("guestType", "guest");
                        intent.putExtra("guestObject", guest);
                        getActivity().startActivity(intent);
                    } else {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name),
                                getResources().getString(R.string.less_facility_access));
                    }
                } else {
                    if (hasContactFacilityAccess(facilities)) {
                        intent.putExtra("guestType", "guest");
                        intent.putExtra("guestObject", guest);
                        getActivity().startActivity(intent);
                    } else {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.app_name),
                                getResources().getString(R.string.less_facility_access));
                    }
                }
            }
        }
    }

    private boolean hasDeviceFacilityAccess(ArrayList<GuestFacilities> facilities) {
        // Counts pairs of matching facility ids between the selected device and the guest. Access
        // is granted when the device has at least as many facilities and the matches reach the
        // guest's count. For example, guest {3,5} with device {3,5,7} gives 2 matches, true;
        // device {3,7} gives 1, false. A guest with no facilities always passes.
        boolean hasAccess = false;
        String selectedDeviceId = preferenceStore.getString("selected_device_id");
        Device device = new Device();
        ArrayList<FacilityDevice> deviceDataFacilities
                = device.getDeviceFacilitiesFromDb("SELECT * FROM device_facilities " +
                "WHERE device_id =" + selectedDeviceId);
        if (deviceDataFacilities.size() >= facilities.size()) {
            int matchesFound = 0;
            for (FacilityDevice facilityDevice : deviceDataFacilities) {
                for (GuestFacilities guestFacilities : facilities) {
                    // getFacilityId on the device side is a string, so Integer.parseInt throws on
                    // a non-numeric id and the exception leaves this method.
                    if (guestFacilities.getFacilityId()
                            == Integer.parseInt(facilityDevice.getFacilityId()))
                        matchesFound += 1;
                }
            }
            if (matchesFound >= facilities.size())
                hasAccess = true;
        }
        return hasAccess;
    }

    private boolean hasContactFacilityAccess(ArrayList<GuestFacilities> facilities) {
        // Same counting rule as hasDeviceFacilityAccess, but compared against the facilities
        // linked to the signed-in user in contacts_facilities.
        boolean hasAccess = false;
        String currentUserId = preferenceStore.getString("user_id");
        Contacts contacts = new Contacts();
        ArrayList<ContactFacility> contactFacilities
                = contacts.getContactFacilitiesFromDb("SELECT * FROM contacts_facilities " +
                "WHERE user_id =" + currentUserId);
        if (contactFacilities.size() >= facilities.size()) {
            int matchesFound = 0;
            for (ContactFacility contactFacility : contactFacilities) {
                for (GuestFacilities guestFacilities : facilities) {
                    if (guestFacilities.getFacilityId()
                            == Integer.parseInt(contactFacility.getFacilityId()))
                        matchesFound += 1;
                }
            }
            if (matchesFound >= facilities.size())
                hasAccess = true;
        }
        return hasAccess;
    }

    private boolean hasDeviceQuickFacilityAccess(ArrayList<QuickCredentialFacilities> facilities) {
        // Same rule for quick credentials against the selected device. Matches count per pair, so
        // a facility id repeated in either list adds to the count each time.
        boolean hasAccess = false;
        String selectedDeviceId = preferenceStore.getString("selected_device_id");
        Device device = new Device();
        ArrayList<FacilityDevice> deviceDataFacilities
                = device.getDeviceFacilitiesFromDb("SELECT * FROM device_facilities " +
                "WHERE device_id = " + selectedDeviceId);
        if (deviceDataFacilities.size() >= facilities.size()) {
            int matchesFound = 0;
            for (FacilityDevice facilityDevice : deviceDataFacilities) {
                for (QuickCredentialFacilities quickCredentialFacilities : facilities) {
                    if (quickCredentialFacilities.getFacilityId()
                            == Integer.parseInt(facilityDevice.getFacilityId()))
                        matchesFound += 1;
                }
            }
            if (matchesFound >= facilities.size())
                hasAccess = true;
        }
        return hasAccess;
    }

    private boolean hasContactQuickFacilityAccess(ArrayList<QuickCredentialFacilities> facilities) {
        // Same rule for quick credentials against the signed-in user's facilities.
        boolean hasAccess = false;
        String currentUserId = preferenceStore.getString("user_id");
        Contacts contacts = new Contacts();
        ArrayList<ContactFacility> contactFacilities
                = contacts.getContactFacilitiesFromDb("SELECT * FROM contacts_facilities " +
                "WHERE user_id =" + currentUserId);
        if (contactFacilities.size() >= facilities.size()) {
            int matchesFound = 0;
            for (ContactFacility contactFacility : contactFacilities) {
                for (QuickCredentialFacilities quickCredentialFacilities : facilities) {
                    if (quickCredentialFacilities.getFacilityId()
                            == Integer.parseInt(contactFacility.getFacilityId()))
                        matchesFound += 1;
                }
            }
            if (matchesFound >= facilities.size())
                hasAccess = true;
        }
        return hasAccess;
    }

    @Override
    public void onRefresh() {
        // Without a network, the spinner is stopped at once and a toast explains why. Otherwise
        // the four sync tasks run on the shared worker pool and the broadcast receiver stops the
        // spinner when their updates arrive.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            swipeRefresh.setRefreshing(true);

            TaskExecutor taskExecutor = TaskExecutor.getInstance();

            Runnable guestSyncRunnable = new GuestSyncTask(getActivity());
            Runnable quickCredentialRunnable = new QuickCredentialSyncTask(getActivity());
            Runnable reusableRunnable = new ReusableCredentialSyncTask(getActivity());
            Runnable scanHistoryRunnable = new ScanListFetcher(getActivity());
            taskExecutor.workerPool.execute(guestSyncRunnable);
            taskExecutor.workerPool.execute(quickCredentialRunnable);
            taskExecutor.workerPool.execute(reusableRunnable);
            taskExecutor.workerPool.execute(scanHistoryRunnable);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.connection_error_internet),
                    Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
        }
    }

    private void showEventName() {
        String eventName = preferenceStore.getString("selected_event_name");
        // The event name is shown only when an event is selected (id not -1) and the name is
        // non-empty; otherwise the text keeps its layout state.
        if (preferenceStore.getInt("selected_event_id") != -1 && !TextUtils.isEmpty(eventName)) {
            eventNameText.setVisibility(View.VISIBLE);
            eventNameText.setText(eventName);
        }
    }

    private void showUserTitle() {
        // Overrides the fragment title set in initViews. Web logins show the user's name and
        // others the selected device's; Integer.valueOf throws if the stored id is not numeric.
        String title;
        if (preferenceStore.getString("login_type").equals("web")) {
            String currentUserId = preferenceStore.getString("user_id");
            int userId = Integer.valueOf(currentUserId);
            Contacts contacts = new Contacts();
            title = contacts.getUserName(userId);
        } else {
            String selectedDeviceId = preferenceStore.getString("selected_device_id");
            int deviceId = Integer.valueOf(selectedDeviceId);
            Devices devices = new Devices();
            title = devices.getDeviceName(deviceId);
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    /**
     * Fetched once when the fragment object is built and used by the scan button and the
     * Bluetooth-enable result.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Handles GUEST_LIST_UPDATED broadcasts. Sync updates reload the list, a tab reselection
     * scrolls to the top, and any other broadcast both reloads and stops the spinner.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("update_type") && intent.hasExtra("count")) {

                // Guest and credential updates always reload. Scan history reloads only when its
                // count is "1"; other scan counts just stop the spinner.
                if (intent.getStringExtra("update_type").equals("guest") ||
                        intent.getStringExtra("update_type").equals("quick_credentila") ||
                        intent.getStringExtra("update_type").equals("reusable_credential") ||
                        (intent.getStringExtra("update_type").equals("scan_history") && intent.getStringExtra("count").equals(String.valueOf(1)))) {
                    reloadGuests();
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            } else if (intent.hasExtra("is_tab_selected")) {
                // Reselecting the tab scrolls back to the first row; the extra defaults to false
                // when absent.
                if (intent.getBooleanExtra("is_tab_selected", false))
                    guestRecyclerView.smoothScrollToPosition(0);

            } else {
                swipeRefresh.setRefreshing(false);
                reloadGuests();
            }
        }
    };


}
