/*
 * Posts one locally created guest to the add-guest endpoint and reports the outcome through a
 * local broadcast. run passes straight to sendNewGuest. That method flattens into a string map the
 * guest, the selected facility from preferences and, for tagged guests, the current location and
 * event, then builds a POST request whose two anonymous listeners decide the broadcast. Each path
 * that reaches an outcome fills the same statusIntent field with add_guest_sync_status "1" or "0",
 * plus add_guest_error_status on failure. On success it queues a guest resync and an image upload
 * on TaskExecutor's worker pool, after storing any photo.
 */
package com.zenrano.guestlist.services.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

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

public class AddGuestSyncTask implements Runnable {

    private Context context;
    private Guest guest;
    private Intent statusIntent;
    AppPreferences preferences;

    public AddGuestSyncTask(Context context, Guest guest) {
        this.context = context;
        this.guest = guest;
        preferences = new AppPreferences(this.context);
    }

    @Override
    public void run() {
        sendNewGuest();

    }

    private void sendNewGuest() {
        // add_guest_status stays 0 on every path; receivers read the outcome from
        // add_guest_sync_status, added by whichever branch finishes.
        statusIntent = new Intent("COM.ISS247.SAVE_GUEST");
        statusIntent.putExtra("add_guest_status", 0);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        AppPreferences aPref_ = new AppPreferences(context);
        String url = "https://api.service.example" + context.getResources().getString(R.string.url_add_new_guest);


        Map<String, String> data = new HashMap<>();
        data.put("api_type", "device");
        data.put("access_token", aPref_.getString("access_token"));
        data.put("LocalUniqueId", guest.getLocalUniqueId());
        data.put("FirstName", guest.getFirstName());
        data.put("LastName", guest.getLastName());
        data.put("FacilityId", CipherUtils.passThrough(preferences.getString("selected_facility_id")));
        data.put("FacilityName", preferences.getString("selected_facility_name"));

        // Each department serialises itself via parseJSON and the array is posted as one string,
        // so an empty list sends "[]".
        JSONArray departments = new JSONArray();
        for (GuestDepartments department : guest.getDepartments()) {
            departments.put(department.parseJSON(department));
        }
        data.put("Departments", CipherUtils.passThrough(departments.toString()));

        JSONArray accessDetails = new JSONArray();
        for (AccessDetails details : guest.getAccessDetails())
            accessDetails.put(details.parseJSON(details));
        data.put("AccessDetails", CipherUtils.passThrough(accessDetails.toString()));

        data.put("GuestTypeId", CipherUtils.passThrough(guest.getGuestTypeId()));
        data.put("GuestType", guest.getGuestType());
        data.put("Email", guest.getEmail());
        data.put("CellPhone", guest.getCellPhone());
        data.put("Affiliation", guest.getAffiliation());
        data.put("GuestOf", guest.getGuestOf());
        data.put("Notes", guest.getNotes());
        data.put("CreatedOn", guest.getCreatedOn());

        data.put("device_api_mode", CipherUtils.getPlaceholder());

        data.put("Tag", guest.getTag());
        data.put("TagLabel", guest.getTagLabel());

        // Location and event context is attached only when the guest has a tag; a null or empty
        // tag skips all nine keys below.
        if (!TextUtils.isEmpty(guest.getTag())) {
            data.put("LocationId", CipherUtils.passThrough(aPref_.getString("locationId")));
            data.put("LocationName", aPref_.getString("locationName"));
            data.put("EventTypeId", CipherUtils.passThrough(aPref_.getString("selected_event_type_id")));
            data.put("EventTypeName", aPref_.getString("selected_event_type_name"));
            data.put("EventId", CipherUtils.passThrough(aPref_.getInt("selected_event_id") + ""));
            data.put("EventName", aPref_.getString("selected_event_name"));
            data.put("EventMarkerId", CipherUtils.passThrough(aPref_.getInt("active_marker_id") + ""));
            // Concatenating with "" turns a null name into the text "null", so this key is never
            // removed by the null filter below.
            data.put("EventMarkerName", "" + aPref_.getString("active_marker_name"));
            data.put("IssueDate", guest.getCreatedOn());
        }

        // drop entries without a value before posting
        Collection<String> values = data.values();
        // values() is a live view, so each remove(null) deletes one null-valued entry from data
        // itself; the loop repeats until a call finds none, e.g. with Email and Notes null it
        // removes two and stops on the third call.
        while (values.remove(null)) {
        }

        // Only the logged copy drops access_token; data still carries the token into the request.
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
                    // getString throws when Status is missing, which lands in the catch and
                    // broadcasts "Error occurred."; a Status other than success or fail broadcasts
                    // nothing.
                    String status = response.getString("Status");
                    if (status.equals("success")) {
                        GuestImagesToUpload toUpload = new GuestImagesToUpload();
                        if (guest.getPhoto() != null) {
                            // The reply's GuestId is kept as-is when CipherUtils.isInvalidInput
                            // accepts it, otherwise decrypted, then parsed as a long; a
                            // non-numeric result throws NumberFormatException and ends in the
                            // catch's failure broadcast.
                            String localGuestId = response.getString("GuestId");
                            localGuestId = CipherUtils.isInvalidInput(localGuestId) ? localGuestId : CipherUtils.decrypt(localGuestId);
                            toUpload.insertIntoDatabase(Long.parseLong(localGuestId), guest.getPhoto());
                        }
                        // The resync is queued before the success broadcast and the image uploader
                        // after it, so the photo row above is stored before the upload task is
                        // submitted.
                        TaskExecutor.getInstance().workerPool.execute(new GuestSyncTask(context));
                        statusIntent.putExtra("add_guest_sync_status", "1");
                        broadcastManager.sendBroadcast(statusIntent);
                        TaskExecutor.getInstance().workerPool.execute(new GuestImageUploader(context));
                    }

                    if (status.equals("fail")) {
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
                // Every transport or HTTP error reports the same fixed text; the VolleyError
                // detail only reaches the log.
                statusIntent.putExtra("add_guest_sync_status", "0");
                statusIntent.putExtra("add_guest_error_status", "Guest saving aborted.");
                broadcastManager.sendBroadcast(statusIntent);
                Logger.log("onErrorResponse method", " :-" + error.toString());
            }
        });
        // The request is built even when offline but is queued only when AppUtils reports a
        // connection; otherwise the connection error resource is broadcast at once.
        if (AppUtils.isNetworkAvailable(context)) {
            VolleySingleton.getRequestQueue(context).add(jsonParamsRequest);

        } else {
            statusIntent.putExtra("add_guest_sync_status", "0");
            statusIntent.putExtra("add_guest_error_status", context.getString(R.string.connection_error_internet));
            broadcastManager.sendBroadcast(statusIntent);
        }
    }

}
