/*
 * Downloads quick credentials from the server page by page into the local database. run starts
 * with an empty id, and downloadQuickCredentials queues the request through Volley. The response
 * is parsed in the listener. When it carries a max credential id, the insert, a GUEST_LIST_UPDATED
 * broadcast and the request for the next page run in that order on TaskExecutor's worker pool.
 * Nothing here stops a new run from starting while an earlier chain is still paging.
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
import com.zenrano.guestlist.models.quickCredentials.QuickCredential;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialDepartments;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialFacilities;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialMatchingAccessLevels;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentials;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Schedule task
 */
public class QuickCredentialSyncTask implements Runnable {

    private Context context;
    private AppPreferences prefs;
    private final LocalBroadcastManager broadcastManager;
    /**
     * Set on the first page of a chain when a stored date exists, and sent unchanged on every
     * follow-up page of that chain.
     */
    private String lastUpdatedOn = "";

    public QuickCredentialSyncTask(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(this.context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void run() {
        downloadQuickCredentials("");
    }

    /**
     * DownloadQuickCredentials method is used to fetch and store
     * QuickCredential from server to local sqlite db.
     * The request is made on authorized url with required parameters in
     * which quick credentials are configured.
     *
     * @param maxQuickCredentialId maximum id for downloading next QuickCredentials config
     */
    private void downloadQuickCredentials(String maxQuickCredentialId) {
        // This new instance is used only to read getLastUpdatedDate when a chain starts.
        QuickCredentials quickCredentials = new QuickCredentials();
        String url = "https://api.example" + context.getString(R.string.url_get_quick_credentials);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", prefs.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        // For a follow-up page the id is stored in preferences when the request is made, before
        // its response arrives.
        if (!TextUtils.isEmpty(maxQuickCredentialId) && maxQuickCredentialId.length() > 0) {
            params.put("MaxCredentialId", maxQuickCredentialId);
            prefs.putString("quick_credential_download_max_id", maxQuickCredentialId);
            if (!TextUtils.isEmpty(lastUpdatedOn)) {
                params.put("last_updated_on", lastUpdatedOn);
            }
        } else {

            // First page: the stored date is sent as last_updated_on and kept both in
            // lastUpdatedOn and in the todays_quick_credential_last_updated_on preference.
            String last_updated_on = quickCredentials.getLastUpdatedDate();
            if (!TextUtils.isEmpty(last_updated_on)) {
                params.put("last_updated_on", last_updated_on);
                lastUpdatedOn = last_updated_on;
                prefs.putString("todays_quick_credential_last_updated_on",
                        lastUpdatedOn);
            }
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Today's device date in yyyy-MM-dd; Locale.US keeps the digits ASCII.
        params.put("DownloadDate", format.format(new Date()));
        // the access token is kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        Logger.log("download", "Quick Credential :-"
                + url + loggedParams.toString());
        final ProgressRequest
                mReq = new ProgressRequest(Request.Method.POST, url,
                params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((JSONObject) response);
            }

            // Parsing and the status checks run in the listener itself; only the insert and the
            // next request are moved to the worker pool.
            public void handleResponse(JSONObject jsonObject) {
                try {
                    Logger.log("response", "Quick Credential  :-" + jsonObject);
                    ModelParserBuilder modelParserBuilder = new ModelParserBuilder()
                            .register(QuickCredentials.class)
                            .register(QuickCredential.class)
                            .register(QuickCredentialFacilities.class)
                            .register(QuickCredentialDepartments.class)
                            .register(QuickCredentialMatchingAccessLevels.class);

                    // Declared final so the worker runnable can capture it; it hides the local of
                    // the same name declared at the top of the method.
                    final QuickCredentials quickCredentials = modelParserBuilder.build().parse(jsonObject.toString(),
                            QuickCredentials.class);
                    Logger.log("quickCred", "" + quickCredentials.toString());
                    // A null status or null parse result throws here, and the catch below sends 0.
                    if (quickCredentials.getStatus().equalsIgnoreCase("success")) {
                        boolean needToContinue;
                        // A non-empty max credential id continues the chain; an empty one ends it.
                        if (!TextUtils.isEmpty(quickCredentials.getMaxCredentialId())) {
                            needToContinue = true;
                            // The body runs exactly once, because needToContinue is cleared after
                            // the task is submitted.
                            while (needToContinue) {
                                // On the worker thread the page is stored first and the next page
                                // is requested last, so a request is never made before the
                                // previous page is in the database.
                                TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        quickCredentials.insertIntoDb();
                                        if (quickCredentials.getQuickCredentials().size() == 0) {
                                            QuickCredentialSyncTask.this.broadcastUpdate(0);
                                        } else if (quickCredentials.getQuickCredentials().size() > 0) {
                                            QuickCredentialSyncTask.this.broadcastUpdate(1);
                                        } else {
                                            QuickCredentialSyncTask.this.broadcastUpdate(-1);
                                        }
                                        // The next id is encrypted when enabled, then sent as
                                        // MaxCredentialId and saved by the next call.
                                        QuickCredentialSyncTask.this.downloadQuickCredentials(
                                                CipherUtils.encryptIfEnabled(quickCredentials.getMaxCredentialId()));
                                    }
                                });
                                needToContinue = false;
                            }
                        } else {
                            // Clearing the saved id ends the chain; listeners get 0.
                            prefs.putString("quick_credential_download_max_id", "");
                            broadcastUpdate(0);
                        }
                        // Logged when the listener finishes; for a continuing chain this can
                        // happen before the worker has inserted the page.
                        Logger.log("after while", "req finish");
                    } else {
                        // Codes 115 and 118 send a deviceReset and then -1; any other non-success
                        // response sends no broadcast at all.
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
                Logger.log("req timeout", "time out");
                // A network or server error reports 0 and ends the chain without retrying.
                broadcastUpdate(0);
            }
        });
        VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue().add(mReq);
    }

    /**
     * Broadcast the QuickCredential download status.
     *
     * @param updateVariable update status (0, 1 or -1) sent for further actions.
     */
    private void broadcastUpdate(int updateVariable) {
        // Receivers find the status as an int under the update_type extra of GUEST_LIST_UPDATED.
        Intent i = new Intent("GUEST_LIST_UPDATED");
        i.putExtra("update_type", "quick_credentila");
        i.putExtra("update_type", updateVariable);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Broadcast a device reset request.
     */
    private void broadcastDeviceReset() {
        // Uses the same action and extra as the other sync tasks, so receivers treat a reset the
        // same way whichever download got it.
        Intent intent = new Intent("deviceReset");
        intent.putExtra("update_type", 1);
        broadcastManager.sendBroadcast(intent);
    }
}
