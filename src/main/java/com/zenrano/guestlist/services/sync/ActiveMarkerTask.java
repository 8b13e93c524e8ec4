/*
 * Asks the server on each timer tick which marker is active and keeps a copy of it in preferences.
 * run chooses between two POST requests: a daily lookup keyed by the stored facility id when no
 * event is selected, or a lookup keyed by the selected event otherwise. Both responses are handled
 * the same way. The first entry of the ActiveMarker array is read and its id and name are stored.
 * A local background_updates broadcast with update_type 0 goes out only when that id differs from
 * the one already stored. Requests are queued only while the network is available, so an offline
 * tick does nothing and a later tick tries again.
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
import com.zenrano.guestlist.network.JsonParamsRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveMarkerTask extends TimerTask {

    /**
     * Used for string resources, preferences, the request queue and the local broadcast manager.
     */
    private Context context;
    private AppPreferences prefs;


    public ActiveMarkerTask(Context context){
        this.context=context;
        // The event and facility selection is read through these preferences on each tick rather
        // than captured here, so a new selection is used from the next run on.
        this.prefs=new AppPreferences(this.context);
    }

    @Override
    public void run() {
        // A stored value of -1 means no event is selected, and the marker is then looked up per
        // facility instead of per event.
        if(prefs.getInt("selected_event_id")== -1)
        {
            sendActiveDailyMarkerRequest();
        }
        else
            sendActiveMarkerRequest();

    }

    private void sendActiveMarkerRequest()
    {
        // The URL is the fixed host followed by an endpoint path taken from string resources.
        String linkUrl= "https://api.service.example"+context.getResources().getString(R.string.url_active_marker);
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token",prefs.getString("access_token"));
        paramsMap.put("api_type","device");
        paramsMap.put("device_api_mode",CipherUtils.getPlaceholder());
        // The event id is stored as an int and is turned into a string before passThrough.
        paramsMap.put("event_id", CipherUtils.passThrough(prefs.getInt("selected_event_id")+""));
        JsonParamsRequest request = new JsonParamsRequest(Request.Method.POST, linkUrl, paramsMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                Logger.debug("updates","Marker activated response:-"+response.toString());
                // Any Status other than exactly "success" (compared case-sensitively here) leaves
                // the stored marker untouched.
                boolean success = TextUtils.equals(response.optString("Status"),"success");
                try {

                    if(success){
                        JSONArray markerArray = response.optJSONArray("ActiveMarker");
                        // A missing or empty ActiveMarker array also leaves the stored marker as
                        // it is, and only the first entry is ever used.
                        if(markerArray!=null && markerArray.length()!=0){
                            JSONObject markerObj = markerArray.getJSONObject(0);
                            // MarkerId is used as sent when isInvalidInput is true for it, and is
                            // decrypted first otherwise. Either way the result must be a decimal
                            // integer for parseInt.
                            int markerId   = Integer.parseInt(CipherUtils.isInvalidInput(markerObj.optString("MarkerId"))?markerObj.optString("MarkerId"):CipherUtils.decrypt(markerObj.optString("MarkerId")));
                            String markerName = markerObj.optString("MarkerName");
                            // Comparing with the stored id means listeners hear only of changes.
                            // With 7 stored, a reply of 7 sends nothing, while a reply of 9 stores
                            // 9 and its name and broadcasts.
                            if(markerId!= prefs.getInt("active_marker_id")){
                                prefs.putInt("active_marker_id",markerId);
                                prefs.putString("active_marker_name",markerName);
                                Intent intent = new Intent("background_updates");
                                intent.putExtra("update_type",0);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errror) {
                // Failures are only logged, and the stored marker stays as it was until a later
                // tick succeeds.
                Logger.debug("updates","Marker activated response:-"+errror.toString());
            }
        });
        // An offline tick builds the request but never sends it.
        if(AppUtils.isNetworkAvailable(context))
            VolleySingleton.getRequestQueue(context).add(request);
    }

    private void sendActiveDailyMarkerRequest()
    {
        String linkUrl= "https://api.service.example"+context.getResources().getString(R.string.url_active_daily_marker);
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token",prefs.getString("access_token"));
        paramsMap.put("api_type","device");
        paramsMap.put("device_api_mode",CipherUtils.getPlaceholder());
        // The daily lookup is keyed by the stored facility id string instead of an event id.
        paramsMap.put("FacilityId", CipherUtils.passThrough(prefs.getString("selected_facility_id")));
        // Keep the access token out of the log
        Map<String, String> loggedParams = new HashMap<>(paramsMap);
        loggedParams.remove("access_token");
        Logger.debug("response","Map:-"+linkUrl+loggedParams.toString());
        JsonParamsRequest request = new JsonParamsRequest(Request.Method.POST, linkUrl, paramsMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                Logger.debug("response","Active daily marker response:-"+response.toString());
                boolean success = TextUtils.equals(response.optString("Status"),"success");
                try {
                    if(success){
                        JSONArray markerArray = response.optJSONArray("ActiveMarker");
                        if(markerArray!=null && markerArray.length()!=0){
                            JSONObject markerObj = markerArray.getJSONObject(0);
                            int markerId   = Integer.parseInt(CipherUtils.isInvalidInput(markerObj.optString("MarkerId"))?markerObj.optString("MarkerId"):CipherUtils.decrypt(markerObj.optString("MarkerId")));
                            String markerName = markerObj.optString("MarkerName");
                            if(markerId!= prefs.getInt("active_marker_id")){
                                prefs.putInt("active_marker_id",markerId);
                                prefs.putString("active_marker_name", markerName);
                                Intent intent = new Intent("background_updates");
                                intent.putExtra("update_type",0);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errror) {
                Logger.debug("response","Active daily marker response:-"+errror.toString());
            }
        });
        if(AppUtils.isNetworkAvailable(context))
            VolleySingleton.getRequestQueue(context).add(request);
    }
}
