/*
 * A TimerTask that, on each run, reads the guests whose photos are still pending and uploads them
 * one at a time as multipart requests. The next upload is started from the previous one's success,
 * error or skip path, with the shared uploadIndex tracking the position. Progress and outcome go
 * to a single notification (ID 1122) that is updated in place. After a successful upload, the
 * pending record is deleted and the server's file name is stored on the guest. The image is then
 * downloaded under that name, the old local file is removed and GUEST_LIST_UPDATED is broadcast.
 * The static MyApplication.isVisible flag gates runs: it is set once a request is queued and
 * cleared when the request's callback fires, so a tick that finds it set does nothing.
 */
package com.zenrano.guestlist.services.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zenrano.guestlist.MyApplication;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.GuestImagesToUpload;
import com.zenrano.guestlist.models.guests.Guests;
import com.zenrano.guestlist.network.MultipartUploadRequest;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.FileUtils;
import com.zenrano.guestlist.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guest's image uploader
 */
public class GuestImageUploader extends TimerTask {

    private Context context;
    /**
     * Source of the guests to upload in each run, and where a guest's record is deleted once its
     * upload succeeds.
     */
    private GuestImagesToUpload pendingImages;

    private NotificationManager notificationManager;
    /**
     * Built once in the constructor and mutated for every progress or result update, so each
     * notification carries whatever text and progress were last set.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Position in the current run's list, shared by the request callbacks. It is reset to 0 per
     * run and incremented on each path that continues the chain.
     */
    private int uploadIndex;

    private AppPreferences prefs;

    private final LocalBroadcastManager broadcastManager;

    public GuestImageUploader(Context context) {
        this.context = context;
        pendingImages = new GuestImagesToUpload();

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(this.context, "image_upload");
        notificationBuilder.setContentTitle("Uploading Data")
                .setContentText("Upload in progress")
                .setSmallIcon(R.drawable.ic_notification_small_icon2);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setTicker("Uploading Started");
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this.context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

        prefs = new AppPreferences(context.getApplicationContext());
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void run() {

        uploadPendingImages();

    }

    /**
     * Runs only while MyApplication.isVisible is false; otherwise this tick is dropped and the
     * pending guests wait for a later run.
     */
    private void uploadPendingImages() {

        if (!MyApplication.isVisible){

            ArrayList<Guest> imageToUpload = pendingImages.getAllPendingGuestImage();

            Logger.log("Image to Upload : ",""+imageToUpload.size());

            uploadIndex = 0;
            uploadNext(imageToUpload);
        }

    }

    /**
     * Continues only while uploadIndex is a valid position. For example, with size 3, index 2
     * passes (3 >= 3) and index 3 stops. An empty list stops at once (0 >= 1 is false).
     */
    private void uploadNext(ArrayList<Guest> imageToUplaod) {
        if (imageToUplaod.size() >= uploadIndex + 1) {
            uploadGuestImage(imageToUplaod);
        }
    }

    /**
     * Builds the form fields for the guest at uploadIndex, then queues the upload if the photo
     * file exists and the network is up. The request's callbacks advance the chain.
     */
    private void uploadGuestImage(final ArrayList<Guest> imageToUplaod) {

        final Guest g = imageToUplaod.get(uploadIndex);

        String url = "https://api.example" + context.getResources().getString(R.string.url_upload_image);

        Map<String, String> params = new HashMap<>();

        AppPreferences prefs = new AppPreferences(context);
        params.put("access_token", prefs.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");

        params.put("CredentialId", CipherUtils.encryptIfEnabled(String.valueOf(g.getGuestId())));
        params.put("LocalUniqueId", "214193");
        params.put("FacilityId", CipherUtils.encryptIfEnabled(new AppPreferences(context).getString("selected_facility_id")));

        // Photos are expected under <external files dir>/credentials/. A missing file is skipped
        // and the chain moves on to the next guest.
        final File file = new File(context.getExternalFilesDir(null), "credentials/" + g.getPhoto());

        if (file.exists()) {

            Logger.log("File ready to upload : ", ""+file.getAbsolutePath());

            // Keep the access token out of the log
            Map<String, String> loggedParams = new HashMap<>(params);
            loggedParams.remove("access_token");
            Logger.log("Sended data : ",""+loggedParams.toString());

            MultipartUploadRequest mur = new MultipartUploadRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    notifyResponse(response);
                }

                public void notifyResponse(String response) {

                    Logger.log("Response : ",""+response);

                    try {

                        JSONObject jo = new JSONObject(response.trim());

                        // A missing Status key throws and lands in the catch. A Status other than
                        // success or fail changes no notification, but the finally block still
                        // advances.
                        if (jo.getString("Status").equals("success")) {

                            notificationBuilder.setContentText("Uploaded Successfully (100 %)");
                            notificationBuilder.setProgress(100, 100, false);
                            Logger.log("in success of json", "");

                            showNotification(1122, notificationBuilder.build());

                            // The record is deleted before the download is queued, so a later run
                            // will not upload this guest again even if the download fails.
                            pendingImages.deleteRecord(g.getGuestId());

                            // The uploaded file is passed along so it can be deleted once the copy
                            // under the server's name has been saved.
                            downloadGuestImage(jo.getString("FileName").trim(), file);

                            //Update image name
                            Guests gs = new Guests();
                            gs.updateGuestImage(g.getGuestId(),jo.getString("FileName").trim());


                        } else if (jo.getString("Status").equals("fail")) {

                            Logger.log("in fail of json", "");
                            notificationBuilder.setContentText("Error occurred");
                            notificationBuilder.setProgress(100, 0, false);
                            showNotification(1122, notificationBuilder.build());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        notificationBuilder.setProgress(100, 0, false);
                        notificationBuilder.setContentText("Error occurred");
                        showNotification(1122, notificationBuilder.build());

                    } finally {

                        // Runs for every parsed, unparsed or unexpected response, clearing the
                        // flag and advancing, so one bad reply does not halt the remaining
                        // uploads.
                        MyApplication.isVisible=false;
                        uploadIndex++;
                        uploadNext(imageToUplaod);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network or HTTP error the guest's record is kept, so the same photo is
                    // tried again on a later run, and the chain moves on.
                    MyApplication.isVisible=false;

                    Logger.log("in on error response", "");
                    notificationBuilder.setProgress(100, 0, false);
                    notificationBuilder.setContentText("Error occurred");
                    showNotification(1122, notificationBuilder.build());
                    uploadIndex++;
                    uploadNext(imageToUplaod);
                }
            }, file, params, null, "profilepic", new MultipartUploadRequest.ProgressListener() {

                @Override
                public void onProgress(long uploaed, int progress) {

                    // A reported 100 is shown as 98, so the bar only reaches 100 when the success
                    // response sets it.
                    if (progress == 100) {
                        notificationBuilder.setContentText("Upload in progress (98 %)");
                        notificationBuilder.setProgress(100, 98, false);
                        showNotification(1122, notificationBuilder.build());
                    }else{
                        notificationBuilder.setContentText("Upload in progress (" + progress + " %)");
                        notificationBuilder.setProgress(100, progress, false);
                        showNotification(1122, notificationBuilder.build());
                    }

                }
            });

            // When offline, the request is not queued and uploadIndex is not advanced, so the
            // chain ends here. All remaining records are left for a later tick.
            if (AppUtils.isNetworkAvailable(context)) {

                // Sets an indeterminate bar on the builder. It only appears with the next
                // showNotification call.
                notificationBuilder.setProgress(0, 0, true);
                RequestQueue requestQueue = VolleySingleton.getRequestQueue(context);
                requestQueue.add(mur);

                // Set after queuing, so timer ticks during the upload are skipped until a callback
                // clears it.
                MyApplication.isVisible = true;

            } else {

                MyApplication.isVisible=false;

            }

        } else {

            // A missing photo is skipped without deleting its record, so it is looked for again on
            // the next run.
            Logger.log("File not exists...","");
            uploadIndex++;
            uploadNext(imageToUplaod);

        }

    }

    /**
     * The URL is the media path, the stored account_id, the guest image path and the file name
     * returned by the server.
     */
    private void downloadGuestImage(final String fileName, final File file) {

        String url = "https://api.example" + context.getString(R.string.url_media_path) +
                prefs.getString("account_id") + context.getString(R.string.url_guest_image_path) + fileName;

        ImageRequest downloadGuestImage = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                notifyResponse(response);
            }

            public void notifyResponse(final Bitmap response) {

                // Saving the bitmap and deleting the old file run on the worker pool rather than
                // inside the response callback.
                TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // If the storage_permission preference is not "true" or external storage
                        // is not writable, nothing is saved. The old file stays and no broadcast
                        // is sent.
                        if (prefs.getString("storage_permission").
                                equals("true") && FileUtils.isExternalStorageWritable()) {

                            File dirGuest = new File(context.getApplicationContext().getExternalFilesDir(null), "credentials");

                            // The server-supplied name must resolve inside the credentials folder.
                            // For example, "../x.jpg" resolves to the parent folder and is
                            // rejected.
                            if (!isWithinDirectory(dirGuest, fileName)) {
                                Logger.log("Invalid guest image name : ", "" + fileName);
                                return;
                            }

                            FileUtils.saveBitmap(response, fileName, dirGuest);

                            if (file.exists()) {

                                file.delete();

                            }

                            broadcastManager.sendBroadcast(new Intent("GUEST_LIST_UPDATED"));

                        }
                    }
                });

            }
        }, 0, 0, null, null, new Response.ErrorListener() {
            // Download errors are only printed. The pending record is already gone, so this image
            // is not fetched again by this class.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getRequestQueue(context.getApplicationContext()).add(downloadGuestImage);

    }

    /**
     * Compares canonical paths, which resolves "..". The trailing separator stops a sibling such
     * as "credentials2/a.jpg" from matching the "credentials" prefix. An IOException counts as
     * outside.
     */
    private static boolean isWithinDirectory(File dir, String name) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void showNotification(int requestCode, Notification builder) {

        // Because the ID remains unchanged, the existing notification is
        // updated.
        builder.flags |= Notification.FLAG_AUTO_CANCEL;

        builder.contentView.setImageViewResource(android.R.id.icon,
                R.mipmap.ic_launcher2);

        // The request code doubles as the notification ID, so every call with 1122 replaces the
        // same notification.
        notificationManager.notify(requestCode, builder);
    }
}
