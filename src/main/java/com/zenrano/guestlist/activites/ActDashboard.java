/*
 * Builds the dashboard once in onCreate, in this order: login data for the manage-mode password
 * check, the guest list view, toolbar and drawer, two local receivers, the two services and
 * finally the bottom bar. Tab clicks on the bar swap a fresh fragment into dashboardContent.
 * Drawer items first close the drawer, then open settings, raise the password prompt or ask to log
 * out; the dialogs come back through isPasswordValid, onPasswordAccepted and onActionConfirmed.
 * fragmentActive and the fragment tag set in showTab let Back close the guest list's menu before
 * leaving the screen.
 */
package com.zenrano.guestlist.activites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabClickListener;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.fragments.CapacityGuestFragment;
import com.zenrano.guestlist.fragments.GuestsFragment;
import com.zenrano.guestlist.fragments.MessagesFragment;
import com.zenrano.guestlist.fragments.ScanFragment;
import com.zenrano.guestlist.interfaces.ActionHost;
import com.zenrano.guestlist.interfaces.HandlerHost;
import com.zenrano.guestlist.interfaces.LifecycleCallbacks;
import com.zenrano.guestlist.items.OptionDialog;
import com.zenrano.guestlist.items.PasswordDialog;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.services.ImageUploadingService;
import com.zenrano.guestlist.services.ServiceUpdates;
import com.zenrano.guestlist.util.AlertActivity;
import com.zenrano.guestlist.util.AppUtils;

/**
 * Main screen. The bottom bar switches between the guest list, the scan station, messages and
 * capacity (index 3); the left drawer opens settings, turns manage mode on behind the manage-mode
 * password, and logs out. It starts the background services and stops them on logout.
 */
public class ActDashboard extends ActToolbarBase implements HandlerHost, ActionHost, LifecycleCallbacks,
        View.OnClickListener {

    public static final String changeLocationAction = "com.zenrano.guestlist.action.CHANGE_LOCATION";

    /**
     * Assigned in setupBottomBar; because it is static, it points at the bar of the last dashboard
     * created.
     */
    public static BottomBar bottomBar;

    /**
     * True while a fragment shows a menu of its own over the list (the guest list's FAB menu);
     * Back then closes that menu.
     */
    public boolean fragmentActive = false;

    private DrawerLayout drawerLayout;
    private Handler scanHandler;
    /**
     * Read only by isPasswordValid.
     */
    private LoginDataEntity loginData;

    /**
     * Sync tasks broadcast deviceReset when the server answers that this device was reset.
     */
    private BroadcastReceiver deviceResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent alertIntent = new Intent(ActDashboard.this, AlertActivity.class);
            alertIntent.putExtra("alert_activity_message", getResources().getString(R.string.device_reset_message));
            // The alert cannot be dismissed by the user.
            alertIntent.putExtra("is_dialog_cancelable", false);
            startActivity(alertIntent);
        }
    };

    /**
     * On logout the services this screen started are stopped.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This screen also finishes on the same broadcast, through the logout receiver
            // registered in ActToolbarBase.
            localBroadcastHelper.send(new Intent(stopAction));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dashboard);
        // Loaded first, since the manage-mode password check depends on it.
        loadLoginData();
        // Created before setupBottomBar, so the view exists before any tab is shown.
        DbUtil.createGuestListView(this);
        setupToolbar();
        setupDrawer();
        // Both receivers stay registered until onDestroy, so they also fire while the screen is in
        // the background.
        localBroadcastManager.registerReceiver(deviceResetReceiver, new IntentFilter("deviceReset"));
        localBroadcastManager.registerReceiver(logoutReceiver, new IntentFilter(logoutAction));
        startService(new Intent(this, ServiceUpdates.class));
        startService(new Intent(this, ImageUploadingService.class));
        // The tab order here must match the positions in showTab and onTabReSelected: 0 guests, 1
        // scan station, 2 messages, 3 capacities.
        setupBottomBar();
    }

    private void loadLoginData() {
        try {
            loginData = new LoginDataEntity();
            // loginData is already assigned by this point. If loading throws, it stays a non-null
            // but unfilled entity and the error is only logged.
            loginData.loadData(appPreferences.getString("account_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    private void setupDrawer() {
        findViewById(R.id.drawerSettings).setOnClickListener(this);
        findViewById(R.id.drawerManageMode).setOnClickListener(this);
        findViewById(R.id.drawerLogout).setOnClickListener(this);
    }

    private void setupBottomBar() {
        bottomBar = (BottomBar) findViewById(R.id.myCoordinator).findViewWithTag("BOTTOMBAR");
        bottomBar.setItems(
                new BottomBarTab(0, getString(R.string.guests_fragment_title)),
                new BottomBarTab(0, getString(R.string.scan_station_title)),
                new BottomBarTab(0, getString(R.string.message_fragment_title)),
                new BottomBarTab(0, getString(R.string.capacities_fragment_title)));
        bottomBar.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabSelected(int position) {
                showTab(position);
            }

            @Override
            public void onTabReSelected(int position) {
                // The lists scroll back to the top when their tab is tapped again.
                if (position == 0) {
                    // Only the guest list (0) and capacity (3) tabs react to a second tap;
                    // positions 1 and 2 do nothing.
                    Intent intent = new Intent("GUEST_LIST_UPDATED");
                    intent.putExtra("is_tab_selected", true);
                    localBroadcastHelper.send(intent);
                } else if (position == 3) {
                    // The capacity tab is told through SCAN_HISTORY_UPDATED.
                    Intent intent = new Intent("SCAN_HISTORY_UPDATED");
                    intent.putExtra("is_tab_selected", true);
                    localBroadcastHelper.send(intent);
                }
            }
        });
    }

    private void showTab(int position) {
        // Each call builds a new fragment, so switching tabs drops the old one's state; any
        // position other than 1 to 3 falls back to the guest list.
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new ScanFragment();
                break;
            case 2:
                fragment = new MessagesFragment();
                break;
            case 3:
                fragment = new CapacityGuestFragment();
                break;
            default:
                fragment = new GuestsFragment();
                break;
        }
        // Any open FAB menu belonged to the fragment being replaced.
        fragmentActive = false;
        // The simple class name becomes the fragment's tag, which onBackPressed uses to find the
        // guest list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dashboardContent, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    public void setDrawerEnabled(boolean enabled) {
        // When locked closed, the drawer cannot be swiped open.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void setHandler(Handler handler) {
        // A later call replaces the earlier handler.
        scanHandler = handler;
    }

    @Override
    public void onClick(View v) {
        // The drawer closes before whichever screen or dialog follows.
        drawerLayout.closeDrawers();
        switch (v.getId()) {
            case R.id.drawerSettings:
                startActivity(new Intent(this, ActSettings.class));
                break;
            case R.id.drawerManageMode:
                // This dialog is served by the host methods isPasswordValid and onPasswordAccepted
                // below; onPasswordAccepted ignores the code it receives.
                new PasswordDialog(this, 1, getResources().getString(R.string.manage_mode_msg)).showPrompt();
                break;
            case R.id.drawerLogout:
                // Confirming this dialog leads to onActionConfirmed.
                new OptionDialog(this, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.logout_dialog_message));
                break;
        }
    }

    @Override
    public boolean isPasswordValid(String password) {
        return AppUtils.checkManageModePassword(loginData, password);
    }

    @Override
    public void onPasswordAccepted(int code) {
        // Stored in preferences, so manage mode outlives this screen. The current tab is then
        // rebuilt so its new fragment starts after the value is set.
        appPreferences.putBoolean("manage_mode", true);
        showTab(bottomBar.getCurrentTabPosition());
    }

    //Sends the logout broadcast and opens the login screen
    @Override
    public void onActionConfirmed() {
        // LocalBroadcastManager.sendBroadcast delivers later on the main thread, so the login
        // screen is started before the open screens finish on this broadcast.
        localBroadcastHelper.send(new Intent(logoutAction));
        Intent intent = new Intent(getApplicationContext(), ActLogin.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        } else if (fragmentActive) {
            // Found by the tag set in showTab. It is null when another tab is showing, and Back
            // then does nothing further.
            GuestsFragment guestsFragment = (GuestsFragment) getSupportFragmentManager()
                    .findFragmentByTag(GuestsFragment.class.getSimpleName());
            if (guestsFragment != null) {
                guestsFragment.backgroundOverlay.setVisibility(View.GONE);
                guestsFragment.hideFabMenu(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registrations made in onCreate.
        localBroadcastManager.unregisterReceiver(deviceResetReceiver);
        localBroadcastManager.unregisterReceiver(logoutReceiver);
    }
}
