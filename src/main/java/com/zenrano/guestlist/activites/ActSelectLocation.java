/*
 * Shows the stored locations of the selected facility, read from the local database, and saves the
 * one picked. initLocationList builds the list and hands it to a SingleSelectionFragment. Picking
 * a location stores its key and name and returns to ActDashboard. Back and home ask for logout
 * confirmation.
 */
package com.zenrano.guestlist.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.fragments.SingleSelectionFragment;
import com.zenrano.guestlist.items.OptionDialog;
import com.zenrano.guestlist.interfaces.ActionHost;
import com.zenrano.guestlist.interfaces.SelectionCallback;
import com.zenrano.guestlist.models.locations.Locations;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;

public class ActSelectLocation extends ActBase implements ActionHost, SelectionCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocationList();
    }

    private void initLocationList() {
        getSupportActionBar().setTitle(getResources().getString(R.string.select_location_activity));
        Locations loc = new Locations();
        // Loads locations for the facility id saved by ActSelectFacility, using fixed filter
        // arguments "0" and "1".
        loc.loadLocationsFromDb(appPreferences.get("selected_facility_id"),"0","1");

        ArrayList<Entity> finalList = new ArrayList<Entity>();
        // getLocations must not return null; an empty result gives an empty selection list.
        if(loc.getLocations().size()>0){
           finalList.addAll(loc.getLocations());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SingleSelectionFragment selectionFragment = new SingleSelectionFragment();

        Bundle args = new Bundle();
        args.putSerializable("list_entities", finalList);
        selectionFragment.setArguments(args);

        fragmentTransaction.replace(R.id.content_view, selectionFragment, SingleSelectionFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    //Send Selection to Preferences
    @Override
    public void onEntitySelected(Entity selection) {
        Logger.info("selected entity", "" + selection.getValue());
        // These keys use a different naming style from the other selection keys, and readers must
        // use exactly "locationId" and "locationName".
        appPreferences.put("locationId", selection.getKey());
        appPreferences.put("locationName", selection.getValue());

        Intent intent = new Intent(getApplicationContext(), ActDashboard.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if ActDashboard is already in the task, the activities
        // above it are finished and it is brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    //Back press on Action Bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The dialog's confirmation reaches onActionConfirmed below.
                new OptionDialog(this, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.logout_dialog_message));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Navigating back on back press action
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back only opens the logout dialog.
        new OptionDialog(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.logout_dialog_message));
    }


    //Sends the logout broadcast and opens the login screen
    @Override
    public void onActionConfirmed() {
        // The logout action is broadcast, then the login screen is opened.
        localBroadcastHelper.send(new Intent(ActToolbarBase.logoutAction));
        Intent intent = new Intent(getApplicationContext(), ActLogin.class);
        startActivity(intent);
    }

}
