/*
 * Posts one quick credential to the add-quick-credential endpoint and reports the result as a
 * local broadcast. run calls sendQuickCredential, which maps the credential's fields, a hand-built
 * departments array and the selected facility into a string map. It then builds a POST whose
 * listeners fill the shared statusIntent with quick_cred_sync_status "1" or "0" and, on failure,
 * quick_cred_error_status. On success it also queues QuickCredentialSyncTask on TaskExecutor's
 * worker pool. Unlike the guest tasks, entries with null values are not filtered out of the map
 * before sending.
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
import com.zenrano.guestlist.models.quickCredentials.QuickCredential;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialDepartments;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddQuickCredentialSyncTask implements Runnable {

    private Context context;
    private QuickCredential quickCredential;
    private Intent statusIntent;
    AppPreferences preferences;

    public AddQuickCredentialSyncTask(Context context, QuickCredential quickCredential) {
        this.quickCredential = quickCredential;
        this.context = context;
        preferences = new AppPreferences(this.context);
    }


    @Override
    public void run() {
        sendQuickCredential();

    }

    private void sendQuickCredential() {
        statusIntent = new Intent("COM.ISS247.SAVE_QUICK_CRED");
        // quick_cred_status stays 0 on every path; receivers read the outcome from
        // quick_cred_sync_status.
        statusIntent.putExtra("quick_cred_status", 0);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Logger.log("add quick cred ", "in syncData()");
        AppPreferences aPref_ = new AppPreferences(context);
        String url = "https://api.service.example" + context.getResources().getString(R.string.url_add_quick_cred);


        // access_token travels in the posted map; only the logged copy below drops it.
        Map<String, String> data = new HashMap<>();
        data.put("access_token", aPref_.getString("access_token"));
        data.put("api_type", "device");
        data.put("device_api_mode", CipherUtils.getPlaceholder());
        data.put("Name", quickCredential.getCredentialName());
        // The template id becomes text through String.valueOf before passThrough, while the
        // template name is sent plain.
        data.put("AccessTemplateId", CipherUtils.passThrough(String.valueOf(quickCredential.getAccessTemplateId())));
        data.put("AccessTemplateName", quickCredential.getAccessTemplateName());
        data.put("Tag", quickCredential.getRFID());
        data.put("LocalUniqueId", String.valueOf(quickCredential.getLocalUniqueId()));
        data.put("TagLabel", quickCredential.getRFIDLable());
        data.put("IssueDate", quickCredential.getIssuedOn());
        data.put("IssuedBy", quickCredential.getIssuedBy());
        // Only a status of exactly 1 is sent as "1"; any other value, such as 0 or 2, is sent as
        // "0".
        if (quickCredential.getStatus() == 1)
            data.put("Status", "1");
        else
            data.put("Status", "0");
        Logger.log("status of cred:- ", quickCredential.getStatus() + "");
        data.put("AutoDisableDate", quickCredential.getAutoDisableOn());
        data.put("Notes", quickCredential.getNotes());
        // departments are sent as a JSON array string
        ArrayList<QuickCredentialDepartments> departments = quickCredential.getDepartments();
        // The array is assembled by hand, with a comma after every object except the last, so two
        // departments give two comma-joined objects inside brackets and an empty list gives "[]".
        String departments_ = "[";
        for (int i = 0; i < departments.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("DepartmentId", departments.get(i).getDepartmentId());
                object.put("DepartmentName", departments.get(i).getDepartmentName());
                if (i == departments.size() - 1)
                    departments_ += object.toString();
                else
                    departments_ += object.toString() + ",";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        departments_ += "]";
        data.put("Departments", CipherUtils.passThrough(departments_));
        data.put("FacilityId", CipherUtils.passThrough(preferences.getString("selected_facility_id")));
        data.put("FacilityName", preferences.getString("selected_facility_name"));

        Map<String, String> loggedData = new HashMap<>(data);
        loggedData.remove("access_token");
        Logger.log("post", "json data :-" + url + loggedData.toString());
        JsonParamsRequest jsonParamsRequest = new JsonParamsRequest(Request.Method.POST, url, data, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                Logger.log("updates", "save quick cred response:-" + response);
                try {
                    // A missing Status throws into the catch; a Status other than success or fail
                    // broadcasts nothing.
                    String status = response.getString("Status");
                    if (status.equals("success")) {
                        // The resync is queued before the success broadcast goes out.
                        TaskExecutor.getInstance().workerPool.execute(new QuickCredentialSyncTask(context));
                        statusIntent.putExtra("quick_cred_sync_status", "1");
                        broadcastManager.sendBroadcast(statusIntent);
                    }

                    if (status.equals("fail")) {
                        statusIntent.putExtra("quick_cred_sync_status", "0");
                        // optString yields an empty string when the reply has no error field, so
                        // the failure is still broadcast.
                        statusIntent.putExtra("quick_cred_error_status", response.optString("error"));
                        broadcastManager.sendBroadcast(statusIntent);
                    }

                } catch (Exception e) {
                    statusIntent.putExtra("quick_cred_sync_status", "0");
                    // The catch reuses the reply's error field, so a reply with an error but no
                    // Status still reports that error.
                    statusIntent.putExtra("quick_cred_error_status", response.optString("error"));
                    broadcastManager.sendBroadcast(statusIntent);
                    e.printStackTrace();


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                statusIntent.putExtra("quick_cred_sync_status", "0");
                // Here the message is the VolleyError's own description rather than a fixed text.
                statusIntent.putExtra("quick_cred_error_status", error.toString());
                broadcastManager.sendBroadcast(statusIntent);
                Logger.log("onErrorResponse method", " :-" + error.toString());
            }
        });
        // The request is built regardless but queued only when a connection is reported; offline,
        // a fixed message is broadcast immediately.
        if (AppUtils.isNetworkAvailable(context)) {
            VolleySingleton.getRequestQueue(context).add(jsonParamsRequest);

        } else {
            statusIntent.putExtra("quick_cred_sync_status", "0");
            statusIntent.putExtra("quick_cred_error_status", "Connection error. Please check internet connection.");
            broadcastManager.sendBroadcast(statusIntent);


        }
    }
}
