/*
 * Downloads reusable credentials in pages and inserts or updates them in the local database. run
 * starts with an empty id. Each successful response with a non-empty credential list is stored on
 * TaskExecutor's worker pool, then a GUEST_LIST_UPDATED broadcast is sent and
 * downloadReusableCredentials is called again with the returned RTag max id. The chain stops when
 * a page comes back with no credentials, when the status is not success, or on any error.
 */
package com.zenrano.guestlist.services.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ProgressRequest;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredential;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredentialFacilityMapping;
import com.zenrano.guestlist.models.reusablecredentials.ReusableCredentials;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Schedule task
 */
public class ReusableCredentialSyncTask implements Runnable {

    private Context context;
    private AppPreferences prefs;
    private final LocalBroadcastManager broadcastManager;
    /**
     * Kept from the first page of a chain and sent unchanged on follow-up pages.
     */
    private String lastUpdatedOn = "";

    public ReusableCredentialSyncTask(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(this.context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void run() {
        downloadReusableCredentials("");
    }


    /**
     * DownloadReusableCredential method is used to fetch and store
     * ReusableCredential from server to local sqlite db.
     * The request is made on authorized url with required parameters in
     * which ReusableCredential are configured.
     *
     * @param maxReusableCredentialId maximum id for downloading next ReusableCredential config
     *
     */
    private void downloadReusableCredentials(String maxReusableCredentialId) {
        // This new instance is used only to read the stored last-updated date when a chain starts.
        ReusableCredentials reusableCredential = new ReusableCredentials();
        String url = "https://api.example" + context.getString(R.string.url_reusable_credentials);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", prefs.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        // A follow-up page sends RTagMaxId and stores it in preferences when the request is made,
        // before its response arrives.
        if (maxReusableCredentialId != null && maxReusableCredentialId.length() > 0) {
            params.put("RTagMaxId", maxReusableCredentialId);
            prefs.putString("reusable_credential_download_max_id", maxReusableCredentialId);
            if (!TextUtils.isEmpty(lastUpdatedOn)) {
                params.put("last_updated_on", lastUpdatedOn);
            }
        } else if (!TextUtils.isEmpty(reusableCredential.getLastUpdatedDate())) {
            params.put("last_updated_on", reusableCredential.getLastUpdatedDate());
            lastUpdatedOn = reusableCredential.getLastUpdatedDate();
            prefs.putString("todays_reusable_credential_last_updated_on",
                    lastUpdatedOn);
        }
        // the access token is kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        Logger.log("download", "Reusable Credentials :-" + url + loggedParams.toString());
        final ProgressRequest mReq = new ProgressRequest(Request.Method.POST, url,
                params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject jsonObject) {
                try {
                    Logger.log("Reusable Response", "Reusable Credentials :-" + jsonObject);
                    ModelParserBuilder modelParserBuilder = new ModelParserBuilder()
                            .register(ReusableCredentials.class)
                            .register(ReusableCredential.class)
                            .register(ReusableCredentialFacilityMapping.class);
                    final ReusableCredentials reusableCredentials = modelParserBuilder.build().parse(jsonObject.toString(),
                            ReusableCredentials.class);
                    // Success is read from the raw JSON "Status" key, not from the parsed model; a
                    // null parse result falls through to the code checks below.
                    if (reusableCredentials != null && jsonObject.optString("Status").equalsIgnoreCase("success")) {
                        boolean needToContinue;
                        // The chain continues while a page has credentials, not while a max id is
                        // present. A null list throws here, and the catch sends 0.
                        if (reusableCredentials.getReusableCredentials().size() != 0) {
                            needToContinue = true;
                            // The body runs exactly once, because needToContinue is cleared after
                            // the task is submitted.
                            while (needToContinue) {
                                // On the worker thread the page is stored before the broadcast and
                                // the next request. A list size is never negative, so listeners
                                // get 1, and the next page uses getRTagMaxId, encrypted when
                                // enabled.
                                TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        reusableCredentials.insertOrUpdateIntoDb();
                                        if (reusableCredentials.getReusableCredentials().size() < 0) {
                                            broadcastUpdate(-1);

                                        } else {
                                            broadcastUpdate(1);
                                        }
                                        downloadReusableCredentials(CipherUtils
                                                .encryptIfEnabled(reusableCredentials.getRTagMaxId()));
                                    }
                                });
                                needToContinue = false;
                            }
                        } else {
                            // An empty page clears the saved id and reports 0, which ends the
                            // chain.
                            prefs.putString("reusable_credential_download_max_id", "");
                            broadcastUpdate(0);
                        }
                        Logger.log("after while", "req finish");
                    } else {
                        // Codes 115 and 118 send a deviceReset and then -1; any other non-success
                        // response sends nothing.
                        if (jsonObject.optString("code").equals("115")) {
                            broadcastDeviceReset();
                            broadcastUpdate(-1);
                        }
                        if (jsonObject.optString("code").equals("118")) {
                            broadcastDeviceReset();
                            broadcastUpdate(-1);
                        }
                    }
                } catch (Exception e) {
                    // A parse or handling error reports 0 and ends the chain.
                    broadcastUpdate(0);
                    e.printStackTrace();
                }
            }
        }, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error reports 0 and ends the chain without retrying.
                broadcastUpdate(0);
            }
        });
        VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue().add(mReq);
    }

    private void broadcastUpdate(int updateVariable) {
        // Receivers find the status as an int under the update_type extra.
        Intent i = new Intent("GUEST_LIST_UPDATED");
        i.putExtra("update_type", "reusable_credential");
        i.putExtra("update_type", updateVariable);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastDeviceReset() {
        // Uses the same deviceReset action and extra as the other sync tasks.
        Intent intent = new Intent("deviceReset");
        intent.putExtra("update_type", 1);
        broadcastManager.sendBroadcast(intent);
    }

}
