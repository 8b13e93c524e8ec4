/*
 * Posts one reusable credential with its first facility mapping to the add-reusable-credential
 * endpoint and broadcasts the outcome. As a TimerTask it can be scheduled on a Timer or run
 * directly. run calls syncCredential, which checks the network first and only then builds the
 * request through buildRequest. Outcomes end in notifySuccess or notifyFailure, which put an int
 * reusable_cred_status on the shared statusIntent and broadcast it, with
 * reusable_cred_error_message added beforehand on failure. Success also queues
 * ReusableCredentialSyncTask on TaskExecutor's worker pool.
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
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredential;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredentialFacilityMapping;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

public class AddReusableCredentialSyncTask extends TimerTask {

    private Context context;
    private Intent statusIntent;
    private ReusableCredential credential;
    /**
     * Obtained once in the constructor and shared by both notify methods.
     */
    private LocalBroadcastManager broadcastManager;

    public AddReusableCredentialSyncTask(Context context, ReusableCredential credential) {
        this.context = context;
        this.credential = credential;
        broadcastManager = LocalBroadcastManager.getInstance(this.context);
    }

    @Override
    public void run() {
        syncCredential();
    }

    private void syncCredential() {
        statusIntent = new Intent("COM.ISS247.SAVE_REUSABLE_CRED");
        if (AppUtils.isNetworkAvailable(context)) {
            // Expects the credential to carry at least one facility mapping; only the first is
            // sent, and an empty list throws here before any broadcast.
            ReusableCredentialFacilityMapping support_ = credential.getFacility().get(0);
            JsonParamsRequest jsonParamsRequest = buildRequest(credential, support_);
            VolleySingleton.getRequestQueue(context).add(jsonParamsRequest);

        } else {
            statusIntent.putExtra("reusable_cred_error_message", context.getString(R.string.connection_error_internet));
            notifyFailure();
        }
    }

    /**
     * Synchronized on this task; it reads preferences, assembles the form fields and returns an
     * unsent request, leaving queueing to the caller.
     */
    private synchronized JsonParamsRequest buildRequest(final ReusableCredential credential, ReusableCredentialFacilityMapping support_) {
        AppPreferences preferences = new AppPreferences(context);

        String url = "https://api.service.example" + context.getResources().getString(R.string.url_add_reusable_credentials);


        Map<String, String> data = new HashMap<>();
        data.put("access_token", preferences.getString("access_token"));
        data.put("api_type", "device");
        data.put("LocalUniqueId", credential.getLocalUniqueId());
        // Ids are appended to "" to make text and then passed through
        // CipherUtils.encryptIfEnabled; names and tags go plain.
        data.put("FacilityId", CipherUtils.encryptIfEnabled(support_.getFacilityId() + ""));
        data.put("FacilityName", support_.getFacilityName());
        data.put("TagName", credential.getResuable_credential_name());
        data.put("Tag", credential.getRFID());
        data.put("TagLabel", credential.getRfidLabel());
        data.put("AccessTemplateId", CipherUtils.encryptIfEnabled(credential.getAccessTemplateId() + ""));
        data.put("AccessTemplateName", credential.getAccessTemplateName());
        data.put("device_api_mode", "production");

        JsonParamsRequest jsonParamsRequest = new JsonParamsRequest(Request.Method.POST, url, data, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                // A null reply is ignored without any broadcast.
                if (response != null) {
                    try {
                        if (!response.has("error")) {
                            // The ReusableCredential field holds a JSON string that is parsed
                            // again; if the field is missing, optString gives "" and the
                            // JSONObject constructor throws, which the catch reports with the
                            // update-status error.
                            JSONObject jo = new JSONObject(response.optString("ReusableCredential").toString());
                            // A "success" Status broadcasts success; any other status is reported as a failure.
                            if (jo != null && "success".equalsIgnoreCase(jo.optString("Status").toString())) {
                                TaskExecutor.getInstance().workerPool.execute(new ReusableCredentialSyncTask(context));
                                notifySuccess();
                            } else {
                                statusIntent.putExtra("reusable_cred_error_message", context.getString(R.string.error_update_status));
                                notifyFailure();
                            }
                        } else {
                            // A top-level error field takes priority, and its text becomes the
                            // broadcast message.
                            statusIntent.putExtra("reusable_cred_error_message", response.optString("error").toString());
                            notifyFailure();
                        }


                    } catch (Exception e) {
                        statusIntent.putExtra("reusable_cred_error_message", context.getString(R.string.error_update_status));
                        notifyFailure();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures use the generic update-status error; the VolleyError is
                // only logged.
                statusIntent.putExtra("reusable_cred_error_message", context.getString(R.string.error_update_status));
                notifyFailure();
                Logger.log("updates", "Reusable Cred Sync response:-" + error.toString());
            }
        });


        return jsonParamsRequest;
    }


    /**
     * Both notify methods set reusable_cred_status as an int, 1 or 0, and broadcast the same
     * statusIntent, so callers must put any error message on it first.
     */
    public void notifySuccess() {
        statusIntent.putExtra("reusable_cred_status", 1);
        broadcastManager.sendBroadcast(statusIntent);
    }

    public void notifyFailure() {
        statusIntent.putExtra("reusable_cred_status", 0);
        broadcastManager.sendBroadcast(statusIntent);
    }

}
