/*
 * Shows the list of events to choose from and saves the choice. loadEvents posts a request for
 * events using the stored access token and facility, then parses the "Events" array. It keeps only
 * the events of the selected facility whose mode is not "1" and passes them to showEventList.
 * showEventList sorts them by name, puts a "No Event" entry first and shows them in a
 * SingleSelectionFragment. Picking an entry calls onEntitySelected, which writes the event to
 * preferences and opens ActDataDownload. Back and home both ask for logout confirmation instead of
 * leaving the screen.
 */
package com.zenrano.guestlist.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.fragments.SingleSelectionFragment;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.items.OptionDialog;
import com.zenrano.guestlist.interfaces.ActionHost;
import com.zenrano.guestlist.interfaces.SelectionCallback;
import com.zenrano.guestlist.models.events.Event;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.util.AlertActivity;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActSelectEvent extends ActBase implements ActionHost, SelectionCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    //Initialise views and variables
    private void initViews() {
        getSupportActionBar().setTitle(getResources().getString(R.string.select_event_activity));
        // The request is sent from onCreate, so every time the activity is created the events are
        // fetched again.
        loadEvents();
    }

    //Send Selection to Preferences
    @Override
    public void onEntitySelected(Entity selection) {
        // The cast assumes the fragment returns the same Event objects it was given; the "No
        // Event" placeholder is also an Event, so the cast holds for it. Integer.parseInt throws
        // if the key is not a numeric string, and nothing here catches that.
        appPreferences.put("selected_event_type_id", ((Event) selection).getEventType());
        appPreferences.put("selected_event_id", Integer.parseInt(selection.getKey()));
        appPreferences.put("selected_event_name", selection.getValue());

        // Choosing any event resets the stored marker to id 0 and an empty name, so the next
        // screens start with no active marker.
        appPreferences.put("active_marker_id", 0);
        appPreferences.put("active_marker_name", "");
        //Starting the Event Data Download Activity
        Intent intent = new Intent(getApplicationContext(), ActDataDownload.class);
        startActivity(intent);
    }

    public void loadEvents() {
        LoginDataEntity loginData = new LoginDataEntity();
        loginData.loadData(appPreferences.get("account_id"));

        // The request URL is a fixed host followed by the events path from string resources.
        String url = "https://api.example" + getString(R.string.url_events);
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", loginData.getAccessToken());
        params.put("api_type", "device");
        params.put("event_status", "1");
        params.put("device_api_mode", "production");
        // facility_id is sent only when a facility is stored, and it is first passed through
        // CipherUtils.encryptIfEnabled; the other fields are fixed values.
        if (!TextUtils.isEmpty(appPreferences.get("selected_facility_id")))
            params.put("facility_id", CipherUtils.encryptIfEnabled(appPreferences.get("selected_facility_id")));
        // The dialog is dismissed on every path: success, caught exception and network error each
        // call dismissAndEnable.
        final LoadingDialog loadingDialog = new LoadingDialog(contentFrame.getContext(), getResources().getString(R.string.loading_events));

        JsonParamsRequest jsonRequest = new JsonParamsRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismissAndEnable();
                        try {
                            Logger.info("events", "update event response:-" + response);
                            String status = response.optString("Status");
                            // A non-empty Status other than "success" falls through both branches,
                            // so no list and no alert are shown. An empty Status is treated as an
                            // error and checked against known codes.
                            if (!TextUtils.isEmpty(status)) {
                                if (status.equals("success")) {
                                    JSONArray eventJsonArray = response.getJSONArray("Events");
                                    ModelParserBuilder<Event> dataBuilder = new ModelParserBuilder<>();
                                    // The JSON array is converted back to text and parsed into an
                                    // Event array. getJSONArray throws if "Events" is missing,
                                    // which leads to the catch and an empty list.
                                    Event[] events = dataBuilder.withType(Event.class).build().parse(eventJsonArray.toString(), Event[].class);
                                    //Filter events based on facility id and event mode
                                    ArrayList<Event> tempEvents = new ArrayList<Event>(Arrays.asList(events));
                                    ArrayList<Event> finalList = new ArrayList<Event>();
                                    for (Event event : tempEvents) {
                                        // Keeps only events of the selected facility whose mode is
                                        // not "1". A missing or non-numeric facility id makes
                                        // parseInt throw; the catch below logs it and shows an
                                        // empty list.
                                        if(event.getFacilityId()==Integer.parseInt(appPreferences.get("selected_facility_id"))){
                                            // Example with selected facility 12: an event of
                                            // facility 12 with mode "2" is kept, one with mode "1"
                                            // is dropped, and one with a null mode is kept because
                                            // TextUtils.equals(null, "1") is false.
                                            if(!TextUtils.equals(event.getEventMode(), "1")){
                                                finalList.add(event);
                                            }
                                        }
                                    }
                                    showEventList(finalList);
                                }
                            } else {
                                // Codes 118 and 115 open the same alert that cannot be cancelled
                                // and asks for a device reset. Any other code shows nothing.
                                if (response.optString("code").equals("118")) {
                                    Intent intent = new Intent(ActSelectEvent.this, AlertActivity.class);
                                    intent.putExtra("alert_activity_message", getResources().getString(R.string.device_reset_message));
                                    intent.putExtra("is_dialog_cancelable", false);
                                    startActivity(intent);
                                }
                                if (response.optString("code").equals("115")) {
                                    Intent intent = new Intent(ActSelectEvent.this, AlertActivity.class);
                                    intent.putExtra("alert_activity_message", getResources().getString(R.string.device_reset_message));
                                    intent.putExtra("is_dialog_cancelable", false);
                                    startActivity(intent);
                                }
                            }

                        } catch (Exception e) {
                            // Any exception while parsing or filtering ends with a list holding
                            // only the "No Event" entry.
                            loadingDialog.dismissAndEnable();
                            e.printStackTrace();
                            //Display Empty list
                            showEventList(new ArrayList<Event>());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismissAndEnable();
                Logger.error("error", "Login error:-" + error.toString());
                // On a network or HTTP error a toast is shown and the list falls back to just "No
                // Event".
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.connection_error_internet),Toast.LENGTH_SHORT).show();
                //Display Empty list
                ArrayList<Event> finalList = new ArrayList<Event>();
                showEventList(finalList);
            }
        });

        // The request goes on the shared Volley queue, and Volley delivers both listeners on the
        // main thread.
        VolleySingleton.getRequestQueue(getApplicationContext()).add(jsonRequest);
    }

    public void showEventList(ArrayList<Event> finalList) {
        // Placeholder entry with id -1 that is always added at the top of the list.
        Event noneEvent = new Event();
        noneEvent.setEventId(-1);
        noneEvent.setEventName("No Event");
        // Sorts by display value, ignoring case, before the placeholder is added, so "No Event"
        // stays first whatever its name. Example: "beta", "Alpha" becomes "No Event", "Alpha",
        // "beta".
        Collections.sort(finalList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntities((Entity) o1, (Entity) o2);
            }

            public int compareEntities(Entity o1, Entity o2) {
                return o1.getValue().compareToIgnoreCase(o2.getValue());
            }
        });
        // This changes the caller's list in place.
        finalList.add(0, noneEvent);
        ArrayList<Entity> entityList = new ArrayList<Entity>();
        entityList.addAll(finalList);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SingleSelectionFragment selectionFragment = new SingleSelectionFragment();
        Bundle args = new Bundle();
        // The fragment reads its entries from the "list_entities" argument, so the list is widened
        // to Entity for the Bundle.
        args.putSerializable("list_entities", entityList);
        selectionFragment.setArguments(args);

        // replace, not add, so a second call swaps out the earlier list fragment instead of
        // stacking another one on top.
        fragmentTransaction.replace(R.id.content_view, selectionFragment, SingleSelectionFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    //Back press on Action Bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The dialog's confirmation reaches onActionConfirmed, this activity's ActionHost
                // callback.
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
        // super.onBackPressed is not called, so Back never closes this screen directly.
        new OptionDialog(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.logout_dialog_message));
    }


    //Sends the logout broadcast and opens the login screen
    @Override
    public void onActionConfirmed() {
        // The logout action is broadcast first, so listeners get it before the login screen
        // starts.
        localBroadcastHelper.send(new Intent(ActToolbarBase.logoutAction));
        Intent intent = new Intent(getApplicationContext(), ActLogin.class);
        startActivity(intent);
    }


}
