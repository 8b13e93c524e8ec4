/*
 * Downloads today's guest credentials from the server in pages, stores them in the local database,
 * and keeps guest photos and thumbnails in app external storage. run starts a chain with an empty
 * max id. downloadGuests queues the request through Volley, and each response is parsed on a new
 * thread and inserted. The returned max id, encrypted when enabled, is then passed back into
 * downloadGuests for the next page. The static downloading flag guards the chain across instances,
 * and downloadImages checks every file name with isInsideDirectory before it saves or deletes a
 * file.
 */
package com.zenrano.guestlist.services.sync;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.ProgressRequest;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.credentials.AccessDetailAccessLevels;
import com.zenrano.guestlist.models.guests.AccessDetailAccessTime;
import com.zenrano.guestlist.models.guests.AccessDetailEventMarker;
import com.zenrano.guestlist.models.guests.AccessDetailEventType;
import com.zenrano.guestlist.models.guests.AccessDetailSpecificDays;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.GuestDepartments;
import com.zenrano.guestlist.models.guests.GuestFacilities;
import com.zenrano.guestlist.models.guests.GuestMatchingAccessLevels;
import com.zenrano.guestlist.models.guests.Guests;
import com.zenrano.guestlist.models.guests.IssueHistory;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.FileUtils;
import com.zenrano.guestlist.util.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Schdule task
 */
public class GuestSyncTask extends TimerTask {

    /**
     * Used for string resources, the external files directory and the Volley request queues.
     */
    private Context context;
    /**
     * Supplies the access token, storage permission flag and stored screen size, and records
     * download progress such as guest_download_max_id.
     */
    private AppPreferences prefs;
    /**
     * Captured on the first page of a chain when Guests.getLastUpdatedDate() is non-empty;
     * follow-up pages send this value instead of asking Guests again. It belongs to each instance,
     * while downloading is shared by all instances.
     */
    private String lastUpdatedOn = "";
    /**
     * Static, so it is shared by every instance and blocks new runs while any page chain is in
     * progress. It is set back to false when the chain ends with an empty max id, any status other
     * than "success", a failure while handling a page, or a network error.
     */
    private static volatile boolean downloading = false;
    private final LocalBroadcastManager broadcastManager;

    public GuestSyncTask(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(this.context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void run() {
        // When a chain from this or another instance is still marked as running, the run only logs
        // and returns; nothing is queued for later.
        if (!downloading) {
            downloadGuests("");
        }
        else Logger.log("TaskGetGuest", "run: Runing:-");
    }

    /**
     * Download todays guest credentials. Get Todays guest credentials from server and stores in local db.
     *
     * @param MaxGuestIdInput max id of guest to download. on this bases next set of guest is downlooded
     */
    private synchronized void downloadGuests(String MaxGuestIdInput) {
        // Set before the request is built, so a run that starts meanwhile sees the chain as busy.
        // synchronized covers only building and queueing the request; the response is handled
        // later on another thread, outside this lock.
        downloading=true;
        String url = "https://api.example" + context.getString(R.string.url_get_todays_guests);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", prefs.getString("access_token"));
        params.put("api_type", "device");
        params.put("device_api_mode", "production");
        // Read on every call but used only when a chain starts, that is, when MaxGuestIdInput is
        // null or empty.
        String last_updated_on = Guests.getLastUpdatedDate();
        // A non-empty id means a follow-up page: the server gets MaxGuestId, plus the chain's
        // saved last_updated_on when the first page had one.
        if (MaxGuestIdInput != null && MaxGuestIdInput.length() > 0) {
            params.put("MaxGuestId", MaxGuestIdInput);
            Logger.log("TaskGetGuest", "downloadCredentials: MaxIdInput:-" + MaxGuestIdInput);
            if (!TextUtils.isEmpty(lastUpdatedOn)) {
                params.put("last_updated_on", lastUpdatedOn);
            }
        } else {
            // First page: the stored last-updated date is sent and also kept in lastUpdatedOn and
            // in the todays_guest_last_updated_on preference.
            if (!TextUtils.isEmpty(last_updated_on)) {
                params.put("last_updated_on", last_updated_on);
                lastUpdatedOn = last_updated_on;
                prefs.putString("todays_guest_last_updated_on", lastUpdatedOn);
            }
        }
        // Today's device date in yyyy-MM-dd; Locale.US keeps the digits ASCII whatever the device
        // locale is.
        params.put("DownloadDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // the access token is kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        Logger.log("TaskGetGuest", "Today's Guest Credentials :-" + url + loggedParams.toString());
        // The listener is a raw Response.Listener, so the response arrives as Object and is cast
        // to JSONObject.
        final ProgressRequest request = new ProgressRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                this.handleResponse((JSONObject) response);
            }

            public void handleResponse(final JSONObject response) {
                // Parsing, database inserts and the request for the next page run on a new thread
                // for each page, not on the thread that delivered the response. Each branch below
                // either queues the next page or clears downloading.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.log("TaskGetGuest", "run: " + response.toString());
                            // The builder is given every model class of the nested guest response
                            // before build() creates the parser.
                            ModelParserBuilder modelParserBuilder = new ModelParserBuilder()
                                    .register(Guests.class)
                                    .register(Guest.class)
                                    .register(GuestFacilities.class)
                                    .register(GuestDepartments.class)
                                    .register(AccessDetails.class)
                                    .register(AccessDetailAccessTime.class)
                                    .register(AccessDetailEventMarker.class)
                                    .register(AccessDetailEventType.class)
                                    .register(AccessDetailSpecificDays.class)
                                    .register(AccessDetailAccessLevels.class)
                                    .register(IssueHistory.class)
                                    .register(GuestMatchingAccessLevels.class);
                            // A null parse result throws at getStatus; the catch below then ends
                            // the chain.
                            Guests guests = modelParserBuilder.build().parse(response.toString(), Guests.class);
                            if ("success".equalsIgnoreCase(guests.getStatus())) {
                                // Images are cached only when the storage_permission preference
                                // holds the string "true".
                                String android_permission = prefs.getString("storage_permission");
                                Logger.log("TaskGetGuest", "Guest: response guest id max:-" + guests.getMaxGuestId());
                                // persist images on sdcard
                                if (android_permission.equals("true")) {
                                    // Full-size images and thumbnails go to separate directories
                                    // under getExternalFilesDir(null). createDirectory makes each
                                    // one, and downloadImages receives the same path as a File.
                                    createDirectory(context.getString(R.string.sdcard_dir_name_credentials_images));
                                    downloadImages(guests.getGuest(), true, new File(context.getExternalFilesDir(null),
                                            context.getApplicationContext().getString(R.string.sdcard_dir_name_credentials_images)));
                                    createDirectory(context.getString(R.string.sdcard_dir_name_credentials_thumb_images));
                                    downloadImages(guests.getGuest(), false, new File(context.getExternalFilesDir(null),
                                            context.getApplicationContext().getString(R.string.sdcard_dir_name_credentials_thumb_images)));
                                }
                                boolean needToContinue;
                                // A non-empty max id means the server returned a page and another
                                // request follows; an empty one ends the chain.
                                if (!TextUtils.isEmpty(guests.getMaxGuestId())) {
                                    needToContinue = true;
                                    // The loop body runs exactly once, because needToContinue is
                                    // cleared at its end, so it acts like an if.
                                    while (needToContinue) {
                                        // Rows are inserted before the max id is saved and the
                                        // next page is requested. A stored guest_download_max_id
                                        // therefore refers to a page that is already in the
                                        // database.
                                        guests.insertIntoDb();
                                        // The id is encrypted when CipherUtils has encryption
                                        // enabled, and this same string is both stored and sent as
                                        // MaxGuestId on the next request.
                                        String str = CipherUtils.encryptIfEnabled(guests.getMaxGuestId());
                                        prefs.putString("guest_download_max_id", str);
                                        // Listeners get 0 for a page without guests and 1 for a
                                        // page with guests.
                                        if (guests.getGuest().size() == 0) {
                                            broadcastGuestCount(0);
                                        }
                                        else if (guests.getGuest().size() > 0) {
                                            broadcastGuestCount(1);
                                        }
                                        else {
                                            broadcastGuestCount(-1);
                                        }
                                        // Starts the next page by queueing a new request; this
                                        // thread then ends, and downloading stays true until a
                                        // later page ends the chain.
                                        downloadGuests(str);
                                        needToContinue = false;
                                    }
                                }
                                else {
                                    // Clearing the saved max id and the flag ends the chain, so
                                    // the next run starts again from an empty id.
                                    prefs.putString("guest_download_max_id", "");
                                    broadcastGuestCount(0);
                                    downloading=false;
                                }
                            }
                            else if ("fail".equalsIgnoreCase(guests.getStatus())) {
                                // Codes 115 and 118 in a fail response both send a deviceReset
                                // broadcast; any other fail code only ends the chain.
                                if (response.optString("code", "").equals("115")) {
                                    broadcastDeviceReset();
                                }
                                if (response.optString("code", "").equals("118")) {
                                    broadcastDeviceReset();
                                }
                                downloading=false;
                            }
                            else {
                                downloading=false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloading=false;
                        }
                    }
                }).start();
            }
        }, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error reports a count of 0 and clears the flag, so the next
                // run can start a new chain.
                Logger.log("TaskGetGuest", "onErrorResponse: ");
                broadcastGuestCount(0);
                downloading=false;
            }
        });

        // Only queues the request; downloadGuests returns at once and the outcome arrives in the
        // listeners above.
        VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * @param guestNo update status (0, 1 or -1)
     */
    private void broadcastGuestCount(int guestNo) {
        // Receivers read the int extra count together with update_type "guest"; 0 covers an empty
        // page, an error and the end of a chain.
        Intent i = new Intent("GUEST_LIST_UPDATED");
        i.putExtra("update_type", "guest");
        i.putExtra("count", guestNo);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * broadcast device reset method
     */
    private void broadcastDeviceReset() {
        // Uses the same action and extra as the other sync tasks, so a receiver handles a reset
        // the same way whichever download got code 115 or 118.
        Intent intent = new Intent("deviceReset");
        intent.putExtra("update_type", 1);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Save guest Images to storage
     *
     * @param guest           list of Guest model
     * @param actualSizeImage boolean value that determins the actual image or thumb image
     * @param directory       directory on sdcard to store images
     */
    private void downloadImages(List<Guest> guest, final boolean actualSizeImage, final File directory) {
        try {
            // The stored screen size is passed as the maximum width and height of each
            // ImageRequest, so Volley scales larger decoded bitmaps down to fit.
            final int screen_width = prefs.getInt("display_metrics_width");
            final int screen_height = prefs.getInt("display_metrics_height");
            ImageRequest imageRequest;
            for (Guest credential : guest) {
                // Only guests with a photo who are due today are fetched; a guest who is not due
                // today has the cached file removed in the branch further down.
                if (credential != null && AppUtils.isValidText(credential.getPhoto()) && credential.isDueToday()) {
                   String url;
                    final String savedName;
                    if (AppUtils.isValidText(credential.getCDNURL())) {
                        // With a CDN URL the file name is the text from the last slash to the end,
                        // slash included, so .../img/a1.jpg gives /a1.jpg, and the image is
                        // fetched from that URL.
                        int slashIndex = credential.getCDNURL().lastIndexOf("/");
                        savedName= credential.getCDNURL().substring(slashIndex,credential.getCDNURL().length());
                        url=credential.getCDNURL();
                    } else if (AppUtils.isValidText(credential.getPhoto())) {
                        // Without a CDN URL, the photo value is both the file name and the last
                        // segment of the server media URL, which is built from account_id and the
                        // full-size or thumbnail path.
                        savedName= credential.getPhoto();
                        if (actualSizeImage) {
                            url = "https://api.example"
                                    + context.getString(R.string.url_media_path)
                                    + prefs.getString("account_id")
                                    + context.getString(R.string.url_guest_image_path)
                                    + savedName;

                        } else {
                            url = "https://api.example"
                                    + context.getString(R.string.url_media_path)
                                    + prefs.getString("account_id")
                                    + context.getString(R.string.url_guest_image_thumb_path)
                                    + savedName;
                        }
                    } else
                        break;
                    // Names that resolve outside the target directory, such as ../x.jpg, are
                    // skipped before any request or delete is made.
                    if (!isInsideDirectory(directory, savedName)) {
                        continue;
                    }
                    // For a deleted guest the cached file is removed instead of being downloaded.
                    if (!credential.isDeleted()) {
                        imageRequest = new ImageRequest(url,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object bitmapObj) {
                                        this.handleBitmap((Bitmap) bitmapObj);
                                    }

                                    public void handleBitmap(final Bitmap bitmap) {
                                        // Saving runs on the shared worker pool. The cache check
                                        // happens only when the bitmap arrives, so an image
                                        // already on disk is still fetched but not written again.
                                        TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // actualSizeImage picks which directory name
                                                // isImageCached looks in, matching the directory the
                                                // caller passed for that kind of image.
                                                if (actualSizeImage) {
                                                    if (!isImageCached(savedName,context.getString(R.string.sdcard_dir_name_credentials_images))) {
                                                        FileUtils.saveBitmap(bitmap, savedName, directory);
                                                    }
                                                } else {
                                                    if (!isImageCached(savedName,context.getString(R.string.sdcard_dir_name_credentials_thumb_images))) {
                                                        FileUtils.saveBitmap(bitmap, savedName, directory);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                }, screen_width, screen_height, null, null,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed image fetch is only printed; the guest rows are
                                        // stored either way.
                                        error.printStackTrace();
                                    }
                                });
                        // Image requests go to their own queue, separate from the one used for the
                        // guest list request.
                        VolleySingleton.getImageRequestQueue(context.getApplicationContext()).add(imageRequest);
                    } else {
                        FileUtils.deleteFile(savedName, directory);

                    }
                } else if (credential != null && !credential.isDueToday()) {
                    // The stale file name is found the same way as for a download: the CDN name
                    // first, otherwise the photo value.
                    if (AppUtils.isValidText(credential.getCDNURL())) {
                        int slashIndex = credential.getCDNURL().lastIndexOf("/");
                        String staleName = credential.getCDNURL().substring(slashIndex, credential.getCDNURL().length());
                        if (isInsideDirectory(directory, staleName)) {
                            FileUtils.deleteFile(staleName, directory);
                        }
                    } else if (AppUtils.isValidText(credential.getPhoto())) {
                        if (isInsideDirectory(directory, credential.getPhoto())) {
                            FileUtils.deleteFile(credential.getPhoto(), directory);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The catch is outside the loop, so one exception skips all the remaining guests in
            // this list.
            e.printStackTrace();
        }
    }

    /**
     * Both paths are resolved with getCanonicalPath, which removes . and .. and follows symbolic
     * links, and the target must lie strictly below the base. For example, base /a/imgs with name
     * ../b.jpg gives /a/b.jpg and returns false. An empty name resolves to the base itself and
     * also returns false, and a resolution failure counts as outside.
     */
    private static boolean isInsideDirectory(File directory, String name) {
        try {
            String base = directory.getCanonicalPath();
            String target = new File(directory, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks only that a file with that name exists in the named directory under
     * getExternalFilesDir(null); its size and content are not checked.
     */
    public boolean isImageCached(String name, String imagedirectory) {
        File directory = new File(context.getApplicationContext().getExternalFilesDir(null), imagedirectory);
        boolean isExist=false;
        String path=null;
            path=directory.getPath()+"/"+name;
            File file=new File(path);
            isExist=file.exists();
        return isExist;
    }
    /**
     * Method to create directory on sdcard
     *
     * @param directory directory
     */
    private void createDirectory(String directory) {
        // Nothing is created when external storage is unavailable; mkdir makes only the last
        // directory level, and its boolean result is not checked.
        if (FileUtils.isExternalStorageAvailable()) {
            File mFile = new File(context.getApplicationContext().getExternalFilesDir(null), directory);
            if (!mFile.exists()) {
                mFile.mkdir();
            }
        }
    }

}
