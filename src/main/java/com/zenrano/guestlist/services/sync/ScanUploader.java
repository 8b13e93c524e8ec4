/*
 * Uploads locally stored scans that are not yet synced, one request at a time. run reads every row
 * with is_sync 0 and deleted 0 in ascending scan_id order. It rebuilds each row as a Scan, with
 * its access levels when the insert id passes the check, and passes it to uploadScan while the
 * network is available. uploadScan posts the scan and blocks its thread until Volley answers, so
 * uploads go out strictly one after another. On a success response the scan takes the server's
 * ScanNumber and ScanId and is written back to the database. The static lock keeps two runs, even
 * from different instances, from walking the table at the same time.
 */
package com.zenrano.guestlist.services.sync;

import android.content.Context;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.scan.Scan;
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanUploader implements Runnable {

    private Context context;
    /**
     * Shared by all instances and held for the whole pass over the table, so a second run waits
     * until the first has finished every upload.
     */
    public final static Object lock = new Object();

    public ScanUploader(Context context){
        this.context=context;
    }

    @Override
    public void run() {
        Logger.info("scanThread","Scan thread started:-"+Thread.currentThread().getName());
        syncUnsyncedScans();
    }

    private void syncUnsyncedScans(){
        synchronized (lock){
            Logger.info("scanThread","Scan thread inside lock:-"+Thread.currentThread().getName());
            // Lowest scan_id first, so the server receives unsynced scans in the order of their
            // local ids.
            String query = "SELECT * FROM scans WHERE is_sync = 0 AND deleted = 0 ORDER BY scan_id ASC";

            Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(query,null);
            Logger.debug("scan sync count ",""+cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    Scan scan= new Scan();
                    scan.parseCursor(cursor);
                    // Access levels are loaded only when the insert id, as text, passes
                    // isValidText.
                    if(AppUtils.isValidText(String.valueOf(scan.getInsertDbId())))
                    {
                        /* Get the access levels stored for this scan */
                        scan.setmAccessLevels(scan.getAccessLevel(String.valueOf(scan.getInsertDbId())));
                    }
                    // The network is checked for each row. Rows skipped while offline are not
                    // touched and are read again on the next run.
                    if(AppUtils.isNetworkAvailable(context))
                        uploadScan(scan);
                }while (cursor.moveToNext());
            }
            // The cursor is closed and the database released only after the last upload has
            // returned, because each upload blocks inside the loop.
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            Logger.info("scanThread","Scan thread exit:-"+Thread.currentThread().getName());
        }
    }

    /**
     * Must run off the main thread, because it waits until the request's callback arrives.
     */
    private synchronized void uploadScan(final Scan scan){
        final AppPreferences prefs=new AppPreferences(context);
        final Object responseLock=new Object();

        String scanId=""+scan.getId();
        String credId=String.valueOf(scan.getCredentialId());

        String linkUrl = "https://api.service.example" + context.getResources().getString(R.string.url_update_scan);
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", prefs.getString("access_token"));
        paramsMap.put("api_type", "device");
        paramsMap.put("CredentialId",CipherUtils.passThrough(credId));
        paramsMap.put("ScanId",CipherUtils.passThrough(scanId));
        paramsMap.put("ScanDetails",CipherUtils.passThrough(scan.toJSON()));
        paramsMap.put("device_api_mode",CipherUtils.getPlaceholder());

        // Keep the access token out of the log
        Map<String, String> loggedParams = new HashMap<>(paramsMap);
        loggedParams.remove("access_token");
        Logger.debug("UpdateScan", "Input Params:-" + linkUrl + loggedParams.toString());
        JsonParamsRequest request = new JsonParamsRequest(Request.Method.POST, linkUrl, paramsMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
            public void handleResponse(JSONObject response) {
                Logger.debug("response", response.toString());
                if (response != null) {
                    try {
                        // Only a body without an error key and with Status success (in any case)
                        // updates the scan. Any other answer leaves the row unchanged.
                        if (!response.has("error")) {
                            if (response.optString("Status").equalsIgnoreCase("success")) {
                                scan.setScanNumber(response.optString("ScanNumber"));

                                // ScanId is used as sent when isInvalidInput is true for it, and
                                // is decrypted otherwise, before updateIntoDb stores it.
                                scan.setScanId(CipherUtils.isInvalidInput(response.optString("ScanId"))?response.optString("ScanId"):CipherUtils.decrypt(response.optString("ScanId")));
                                Logger.debug("response scanId",CipherUtils.isInvalidInput(response.optString("ScanId"))?response.optString("ScanId"):CipherUtils.decrypt(response.optString("ScanId")));
                                scan.updateIntoDb();
                            }
                        }
                    } catch (Exception parseError) {
                        // Notifying here and again after the catch does no harm: the waiting
                        // thread needs one wake-up, and a second notify finds no waiter.
                        synchronized (responseLock) {
                            responseLock.notify();
                        }
                        parseError.printStackTrace();
                    }
                }
                synchronized (responseLock) {
                    responseLock.notify();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errror) {
                // A failed request also wakes the uploader, so one scan that cannot be sent does
                // not stall the loop, and its row is left as it was.
                synchronized (responseLock) {
                    responseLock.notify();
                }
            }
        });
        // Block this worker thread until the request has finished. The request is queued while
        // responseLock is held, so no callback can notify before the wait has begun.
        synchronized (responseLock) {
            VolleySingleton.getRequestQueue(context).add(request);
            try {
                responseLock.wait();
            } catch (InterruptedException e) {
                // On interrupt the wait ends early, and the loop moves to the next scan without
                // waiting for this one's answer.
                e.printStackTrace();
            }
        }
    }

}
