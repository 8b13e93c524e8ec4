/*
 * Pulls the current day's scan history from the server page by page and stores it locally,
 * reporting progress through local broadcasts. run starts with no page cursor and the last-updated
 * date from a fresh Scans. loadScans posts the request, and each successful, non-empty page is
 * parsed into Scans and written to the database on TaskExecutor's worker pool. That worker then
 * calls loadScans again with the page's ScanMaxId. Paging stops on an empty page, an empty
 * decrypted max id, or a failed request or parse. Listeners receive update_type 1 after each
 * stored page, and 0 on an empty page or an error. Reset codes 115 and 118 send -1 together with a
 * device-reset broadcast.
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
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.models.scan.Scan;
import com.zenrano.guestlist.models.scan.Scans;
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

public class ScanListFetcher implements Runnable {

    private Context context;
    private AppPreferences prefs;
    /**
     * Both notify methods send through this single manager, which is obtained once in the
     * constructor.
     */
    private final LocalBroadcastManager broadcastManager;

    public ScanListFetcher(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(this.context);
        this.broadcastManager = LocalBroadcastManager.getInstance(context);

    }

    @Override
    public void run() {
        Scans scans = new Scans();
        loadScans(null, scans.getLastUpdatedDate());
    }

    /**
     * scanMaxId is the page cursor from the previous response, and null or empty asks for the
     * first page. lastUpdatedDate is passed unchanged to every page, so all pages share the same
     * cut-off.
     */
    private void loadScans(final String scanMaxId, final String lastUpdatedDate) {
        String linkUrl = "https://api.service.example" + context.getString(R.string.url_get_scans);
        final Map<String, String> params = new HashMap();
        params.put("access_token", this.prefs.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        if (scanMaxId != null && scanMaxId.length() > 0) {
            params.put("ScanMaxId", scanMaxId);
        }
        if (!TextUtils.isEmpty(lastUpdatedDate)) {
            params.put("last_updated_on", lastUpdatedDate);
        }

        Date date = new Date();
        // Scans are requested for the device's current calendar day. Locale.US keeps the digits
        // ASCII, and the default time zone decides the day, so just after local midnight the new
        // date is sent.
        String formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        params.put("ScansForDate", formatDate);
        // Keep the access token out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        Logger.debug("download", "Scans :-" + linkUrl + loggedParams.toString());
        ProgressRequest request = new ProgressRequest(Request.Method.POST, linkUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject scanDataResponse) {
                handleScanResponse(scanDataResponse);
            }

            public void handleScanResponse(JSONObject scanDataResponse) {
                try {
                    // Parsing happens before the Status check, so a malformed body throws and ends
                    // in the catch below with update_type 0.
                    final Scans scans = new ModelParserBuilder().register(Scan.class).build().parse(scanDataResponse.toString(), Scans.class);
                    Logger.debug("get scan list ", "" + scans.toString());
                    if (scanDataResponse.optString("Status").equalsIgnoreCase("success")) {
                        if (scans.getScans().size() != 0) {
                            // Runs exactly once
                            for (int flag = 1; flag != 0; flag = 0) {
                                TaskExecutor executor = TaskExecutor.getInstance();
                                // Database writes run on the worker pool, off the thread that
                                // delivers the response. The next page request is queued from
                                // there only after the current page has been stored.
                                executor.workerPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        scans.insertIntoDbPeriodically();
                                        DbUtil.updateCheckInStatus(0, 0L);
                                        if (scans.getScans().size() < 0) {
                                            notifyScanUpdate(-1);
                                        } else {
                                            notifyScanUpdate(1);
                                        }
                                        String res;
                                        if (TextUtils.equals("production", "production"))
                                        {
                                            // The decrypted cursor only decides whether to
                                            // continue; the raw value from the response is what
                                            // goes back to the server as ScanMaxId.
                                            res = CipherUtils.decrypt(scans.getScanMaxId());
                                            Logger.info("Scans","Scan max id:-"+res);

                                        }
                                        else {
                                            res = scans.getScanMaxId();
                                        }
                                        // Fetch the next page while the server reports a max id
                                        if (!TextUtils.isEmpty(res)) {
                                            loadScans(scans.getScanMaxId(), lastUpdatedDate);
                                        }
                                    }
                                });
                            }
                        } else {
                            // An empty page ends the paging chain, and on the first page it means
                            // there is nothing to download.
                            notifyScanUpdate(0);
                            return;
                        }
                    }
                    else {
                        // Codes 115 and 118 both send a device reset, and any other failure code
                        // sends nothing. getString throws when code is absent, which lands in the
                        // catch and sends update_type 0.
                        if (scanDataResponse.getString("code").equals("115")) {
                            notifyDeviceReset();
                            notifyScanUpdate(-1);
                        }
                        if (scanDataResponse.getString("code").equals("118")) {
                            notifyDeviceReset();
                            notifyScanUpdate(-1);
                        }
                    }
                } catch (Exception exception) {
                    notifyScanUpdate(0);
                    exception.printStackTrace();
                }
            }
        }, new ProgressRequest.ProgressListnere() {
            @Override
            public void onUpdateProgress(int progress) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("req timeout", "time out");
                // Any network error, including a timeout, ends paging with update_type 0, and
                // pages already written stay in the database.
                notifyScanUpdate(0);
            }
        });
        VolleySingleton.getInstance(this.context.getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Sends the same update_type on two actions, GUEST_LIST_UPDATED and SCAN_HISTORY_UPDATED, so
     * receivers registered for either one are told.
     */
    private void notifyScanUpdate(int updateType) {
        Intent intent = new Intent("GUEST_LIST_UPDATED");
        intent.putExtra("update_type", "scan_history");
        intent.putExtra("update_type", updateType);
        this.broadcastManager.sendBroadcast(intent);
        Intent scanHistoryIntent = new Intent("SCAN_HISTORY_UPDATED");
        scanHistoryIntent.putExtra("update_type", "scan_history");
        scanHistoryIntent.putExtra("update_type", updateType);
        this.broadcastManager.sendBroadcast(scanHistoryIntent);
    }

    /**
     * Signals a device reset on the deviceReset action with update_type 1.
     */
    private void notifyDeviceReset() {
        Intent deviceReset = new Intent("deviceReset");
        deviceReset.putExtra("update_type", 1);
        this.broadcastManager.sendBroadcast(deviceReset);
    }

}
