/*
 * Lists the facilities the signed-in user or device may use and stores the one picked.
 * initFacilityList reads the saved login data and chooses the facility source from login_type and
 * selected_device_id. It sorts the entries by name and shows them in a SingleSelectionFragment.
 * onEntitySelected saves the facility and picks the next screen from the same two preferences.
 * Back and home ask for logout confirmation.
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
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActSelectFacility extends ActBase implements ActionHost, SelectionCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFacilityList();
    }

    //Initialising views and variables
    private void initFacilityList() {
        //Displaying title on the Action Bar
        getSupportActionBar().setTitle(getResources().getString(R.string.select_facility_activity));

        LoginDataEntity logindata = new LoginDataEntity();
        logindata.loadData(appPreferences.get("account_id"));
        ArrayList<Entity> data = new ArrayList<Entity>();
        // Web logins use the user's facilities, but only when user_id is stored. Device logins use
        // the account's facilities when selected_device_id is "0" and the device's facilities
        // otherwise. Any other login type leaves the list empty. A null login_type throws here.
        if(appPreferences.get("login_type").equalsIgnoreCase("web")){
            //If web login with a user id
            if(appPreferences.get("user_id")!=null){
                data.addAll(logindata.getUserFacilities());
            }
        }else if(appPreferences.get("login_type").equalsIgnoreCase("device")){
            if(appPreferences.get("selected_device_id").equalsIgnoreCase("0")){
                data.addAll(logindata.getAccountFacilities());
            }else{
                data.addAll(logindata.getDeviceFacilities());
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SingleSelectionFragment selectionFragment = new SingleSelectionFragment();

        //Sort facilities by name
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntities((Entity) o1, (Entity) o2);
            }

            public int compareEntities(Entity o1, Entity o2) {
                return o1.getValue().compareToIgnoreCase(o2.getValue());
            }
        });

        Bundle args = new Bundle();
        // The fragment reads its entries from the "list_entities" argument.
        args.putSerializable("list_entities", data);
        selectionFragment.setArguments(args);

        fragmentTransaction.replace(R.id.content_view, selectionFragment, SingleSelectionFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    //Sending Selection to Preferences
    @Override
    public void onEntitySelected(Entity selection) {
        Logger.info("selected entity", "" + selection.getValue());
        // The key is stored as a string; ActSelectEvent later runs Integer.parseInt on it, so it
        // must be numeric.
        appPreferences.put("selected_facility_id", selection.getKey());
        appPreferences.put("selected_facility_name", selection.getValue());
        //If Web login,then start a new intent after selecting Facility
        if(appPreferences.get("login_type").equalsIgnoreCase("web")){
            Intent intent = new Intent(getApplicationContext(), ActSelectEvent.class);
            startActivity(intent);
            //If Device login, then while starting a new intent,check for device id
            //  if device id is 0, then start Device Intent,
            // But if it is not "0" ,then start a new Event intent
        }else if(appPreferences.get("login_type").equalsIgnoreCase("device")){
            // This mirrors the check in initFacilityList: a device id of "0" means no device is
            // chosen yet, so the device picker comes before events.
            if(appPreferences.get("selected_device_id").equalsIgnoreCase("0")){
                Intent intent = new Intent(getApplicationContext(), ActSelectDevice.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(getApplicationContext(), ActSelectEvent.class);
                startActivity(intent);
            }
        }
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
        // The logout action is broadcast before the login screen is started.
        localBroadcastHelper.send(new Intent(ActToolbarBase.logoutAction));
        Intent intent = new Intent(getApplicationContext(), ActLogin.class);
        startActivity(intent);
    }
}
