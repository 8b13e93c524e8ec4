/*
 * Sends edits to an existing guest to the update-guest endpoint and reports the result through a
 * local broadcast. run calls sendGuestUpdate, which flattens the guest, including its server
 * GuestId, and the selected facility into a string map, builds a POST request and queues it when
 * the network is up. The broadcast uses the same action and extras as the add-guest task, so
 * receivers get add_guest_sync_status "1" or "0" without telling add from update. Success queues a
 * guest resync and an image upload on TaskExecutor's worker pool, after storing any photo.
 */
package com.zenrano.guestlist.services.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.GuestDepartments;
import com.zenrano.guestlist.models.guests.GuestImagesToUpload;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateGuestSyncTask implements Runnable {

    private Context context;
    private Guest guest;
    private Intent statusIntent;
    AppPreferences preferences;

    public UpdateGuestSyncTask(Context context, Guest guest) {
        this.context = context;
        this.guest = guest;
        preferences = new AppPreferences(this.context);
    }


    @Override
    public void run() {
        sendGuestUpdate();
    }

    private void sendGuestUpdate() {
        statusIntent = new Intent("COM.ISS247.SAVE_GUEST");
        // add_guest_status stays 0 on every path; the outcome is carried in add_guest_sync_status.
        statusIntent.putExtra("add_guest_status", 0);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Logger.log("Update guest", "in syncData()");
        AppPreferences aPref_ = new AppPreferences(context);
        String url = "https://api.service.example" + context.getResources().getString(R.string.url_update_guest);


        Map<String, String> data = new HashMap<>();
        data.put("api_type", "device");
        data.put("access_token", aPref_.getString("access_token"));
        data.put("LocalUniqueId", guest.getLocalUniqueId());
        // The existing numeric id is turned into text with "" before passThrough, e.g. 17 becomes
        // "17".
        data.put("GuestId", CipherUtils.passThrough(guest.getGuestId() + ""));
        data.put("FirstName", guest.getFirstName());
        data.put("LastName", guest.getLastName());
        data.put("FacilityId", CipherUtils.passThrough(preferences.getString("selected_facility_id")));
        data.put("FacilityName", preferences.getString("selected_facility_name"));

        // Each department serialises itself via parseJSON and the array is posted as one string,
        // so an empty list gives "[]".
        JSONArray departments = new JSONArray();
        for (GuestDepartments department : guest.getDepartments()) {
            departments.put(department.parseJSON(department));
        }
        data.put("Departments", CipherUtils.passThrough(departments.toString()));

        JSONArray accessDetails = new JSONArray();
        for (AccessDetails details : guest.getAccessDetails())
            accessDetails.put(details.parseJSONForUpdateGuest(details));
        data.put("AccessDetails", CipherUtils.passThrough(accessDetails.toString()));
        data.put("GuestTypeId", CipherUtils.passThrough(guest.getGuestTypeId()));
        data.put("GuestType", guest.getGuestType());
        data.put("Email", guest.getEmail());
        data.put("CellPhone", guest.getCellPhone());
        data.put("Affiliation", guest.getAffiliation());
        data.put("GuestOf", guest.getGuestOf());
        data.put("Notes", guest.getNotes());

        data.put("device_api_mode", CipherUtils.getPlaceholder());

        // drop entries without a value before posting
        Collection<String> values = data.values();
        // Each remove(null) on the live values view deletes one null-valued entry from data; the
        // loop stops once a call finds none, e.g. a null Email and Affiliation take three calls.
        while (values.remove(null)) {
        }

        // Only the logged copy drops access_token; the request still sends it.
        Map<String, String> loggedData = new HashMap<>(data);
        loggedData.remove("access_token");
        Logger.log("post", "json data :-" + url + loggedData.toString());
        JsonParamsRequest jsonParamsRequest = new JsonParamsRequest(Request.Method.POST, url, data, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                Logger.log("updates", "save new guest response:-" + response);


                try {
                    // A missing Status throws into the catch; any Status other than success or
                    // fail broadcasts nothing.
                    String status = response.getString("Status");
                    if (status.equals("success")) {
                        GuestImagesToUpload toUpload = new GuestImagesToUpload();
                        if (guest.getPhoto() != null) {
                            // The photo is keyed by the guest's existing id, so no id is read from
                            // the reply, and the row is stored before the uploader is queued.
                            toUpload.insertIntoDatabase(guest.getGuestId(), guest.getPhoto());
                        }
                        TaskExecutor.getInstance().workerPool.execute(new GuestSyncTask(context));
                        statusIntent.putExtra("add_guest_sync_status", "1");
                        broadcastManager.sendBroadcast(statusIntent);
                        TaskExecutor.getInstance().workerPool.execute(new GuestImageUploader(context));
                    }

                    if (status.equals("fail")) {
                        // A fail reply lacking an error field throws here and ends with "Error
                        // occurred.".
                        String error = response.getString("error");
                        Logger.log("error received :", error);
                        statusIntent.putExtra("add_guest_sync_status", "0");
                        statusIntent.putExtra("add_guest_error_status", error);
                        broadcastManager.sendBroadcast(statusIntent);
                    }

                } catch (Exception e) {
                    statusIntent.putExtra("add_guest_sync_status", "0");
                    statusIntent.putExtra("add_guest_error_status", "Error occurred.");
                    broadcastManager.sendBroadcast(statusIntent);
                    e.printStackTrace();

                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // All transport failures give the same fixed message; the details only reach the
                // log.
                statusIntent.putExtra("add_guest_sync_status", "0");
                statusIntent.putExtra("add_guest_error_status", "Guest saving aborted.");
                broadcastManager.sendBroadcast(statusIntent);
                Logger.log("onErrorResponse method", " :-" + error.toString());
            }
        });
        // Offline, the built request is never queued and the connection error resource is
        // broadcast instead.
        if (AppUtils.isNetworkAvailable(context)) {
            VolleySingleton.getRequestQueue(context).add(jsonParamsRequest);

        } else {
            statusIntent.putExtra("add_guest_sync_status", "0");
            statusIntent.putExtra("add_guest_error_status", context.getString(R.string.connection_error_internet));
            broadcastManager.sendBroadcast(statusIntent);
        }
    }
}
