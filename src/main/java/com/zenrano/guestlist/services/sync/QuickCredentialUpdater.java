/*
 * A Runnable that sends one quick credential's fields to the update endpoint as a POST and reports
 * the outcome through a local broadcast with the action COM.ISS247.SAVE_QUICK_CRED. The form
 * fields come from the credential and from the selected facility in preferences. The departments
 * are serialised into a hand-built JSON array string. On success a QuickCredentialSyncTask is
 * queued on the worker pool before the broadcast is sent. A "fail" status, an unparsable response,
 * a Volley error or no network each broadcast "0" with an error text, while any other Status value
 * sends nothing.
 */
package com.zenrano.guestlist.services.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class QuickCredentialUpdater implements Runnable {

    private QuickCredential credential;
    private Context context;
    /**
     * Supplies the facility id and name. updateQuickCredential reads the access token through its
     * own local instance instead.
     */
    AppPreferences prefs;
    /**
     * Created fresh on each run and filled in by whichever callback or branch finishes the
     * request, so extras never carry over between runs.
     */
    private Intent resultIntent;

    public QuickCredentialUpdater(Context context, QuickCredential credential) {

        this.credential = credential;
        this.context = context;
        prefs = new AppPreferences(this.context);

    }

    @Override
    public void run() {

        updateQuickCredential();

    }

    private void updateQuickCredential() {

        resultIntent = new Intent("COM.ISS247.SAVE_QUICK_CRED");
        // This int extra is always 0. Receivers should read the outcome from the String extra
        // quick_cred_sync_status ("1" or "0").
        resultIntent.putExtra("quick_cred_status", 0);

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        AppPreferences prefs = new AppPreferences(context);
        String urlUpdate = "https://api.example" + context.getResources().getString(R.string.url_update_quick_cred);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", prefs.getString("access_token"));

        params.put("CredentialId", String.valueOf(credential.getCredentialId()));
        params.put("api_type", "device");
        params.put("device_api_mode", CipherUtils.getPlaceholder());

        params.put("Name", credential.getCredentialName());
        params.put("AccessTemplateId", CipherUtils.passThrough(String.valueOf(credential.getAccessTemplateId())));
        params.put("AccessTemplateName", credential.getAccessTemplateName());

        params.put("Tag", credential.getRFID());
        params.put("LocalUniqueId", String.valueOf(credential.getLocalUniqueId()));
        params.put("TagLabel", credential.getRFIDLable());
        params.put("IssueDate", credential.getIssuedOn());
        params.put("IssuedBy", credential.getIssuedBy());
        params.put("AutoDisableDate", credential.getAutoDisableOn());
        params.put("Notes", credential.getNotes());

        params.put("FacilityId", CipherUtils.passThrough(this.prefs.getString("selected_facility_id")));
        params.put("FacilityName", this.prefs.getString("selected_facility_name"));

        // A status of 1 is sent as "1", and any other value as "0".
        if (credential.getStatus() == 1) {
            params.put("Status", "1");
        } else {
            params.put("Status", "0");
        }

        ArrayList<QuickCredentialDepartments> departments = credential.getDepartments();

        // Concatenates each department's JSON object with commas between them. Two departments
        // give "[{...},{...}]", and none gives "[]".
        String tempDep = "[";
        for (int i = 0; i < departments.size(); i++) {

            JSONObject jo = new JSONObject();

            try {
                jo.put("DepartmentId", departments.get(i).getDepartmentId());
                jo.put("DepartmentName", departments.get(i).getDepartmentName());

                if (i==(departments.size()-1)){

                    tempDep = tempDep + jo.toString();

                }else{
                    tempDep = tempDep + jo.toString() + ",";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        tempDep = tempDep + "]";

        params.put("Departments", CipherUtils.passThrough(tempDep));

        // Keep the access token out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        Logger.log("response","map data : " + urlUpdate + loggedParams.toString());

        JsonParamsRequest requestNotificationList = new JsonParamsRequest(Request.Method.POST, urlUpdate, params, new Response.Listener() {
            @Override
            public void onResponse(Object object) {

                // The listener is untyped, so this cast relies on the request delivering a
                // JSONObject.
                notifyResponse((JSONObject) object);

            }

            public void notifyResponse(JSONObject response) {

                Logger.log("response","update quick cred response : " + response);

                try {
                    String status = response.getString("Status");
                    if (status.equals("success")) {

                        // A sync of quick credentials is queued before the success broadcast is
                        // sent.
                        TaskExecutor.getInstance().workerPool.execute(new QuickCredentialSyncTask(context));

                        resultIntent.putExtra("quick_cred_sync_status", "1");

                        broadcastManager.sendBroadcast(resultIntent);

                    } else if (status.equals("fail")) {

                        resultIntent.putExtra("quick_cred_sync_status", "0");
                        resultIntent.putExtra("quick_cred_error_status", response.optString("error"));

                        broadcastManager.sendBroadcast(resultIntent);

                    }

                } catch (JSONException e) {

                    // Reached when Status is missing or not a string. optString yields an empty
                    // string if the response has no error key.
                    resultIntent.putExtra("quick_cred_sync_status", "0");
                    resultIntent.putExtra("quick_cred_error_status", response.optString("error"));
                    broadcastManager.sendBroadcast(resultIntent);

                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                resultIntent.putExtra("quick_cred_sync_status", "0");
                resultIntent.putExtra("quick_cred_error_status", error.toString());

                broadcastManager.sendBroadcast(resultIntent);

                Logger.log("response","update quick cred error response : " + error.toString());

            }
        });

        // The network is checked before queuing. When offline, the failure broadcast is sent at
        // once with the connection error message.
        if (AppUtils.isNetworkAvailable(context)) {

            RequestQueue requestQueue = VolleySingleton.getRequestQueue(context);
            requestQueue.add(requestNotificationList);

        } else {

            resultIntent.putExtra("quick_cred_sync_status", "0");
            resultIntent.putExtra("quick_cred_error_status", context.getString(R.string.connection_error_internet));

            broadcastManager.sendBroadcast(resultIntent);
        }

    }
}
