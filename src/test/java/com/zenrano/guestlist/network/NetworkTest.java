/*
 * Exercises the app's HTTPS request path under Robolectric against a local server kept up by a
 * class-wide ServerRule. Each test first puts a BKS trust store into the app's files directory,
 * either through the splash screen, through ServerRule.downloadTrustStore or by writing one by
 * hand, and then resets VolleySingleton so that the next queue is built against that store.
 * Requests go through VolleySingleton's queue with callbacks that drop the answer or the error
 * into a one-slot array. await then steps the main looper until that slot fills, because Volley
 * delivers on the main thread.
 */
package com.zenrano.guestlist.network;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActSplashScreen;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.ServerRule;
import com.zenrano.guestlist.util.CipherUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's network stack (Volley over ApacheHttpStack, SslClient, TrustStoreSslFactory,
 * TrustStoreManager) against the replacement server, with the trust store that
 * CertDownloadFragment stores.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * As a JUnit ClassRule, it is set up once before the first test of the class and torn down
     * after the last, so all three tests share one server.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    private Application context;
    private LoginDataEntity login;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test starts with the login state LoginState.webUser stores; its access token goes
        // into every request built below.
        login = LoginState.webUser(context);
    }

    /** HTTPS as a user meets it: the splash stores the trust store, the event list comes over HTTPS. */
    @Test
    public void splashStoresTrustStoreThenEventsOfTheChosenFacilityComeOverHttps() throws Exception {
        Robolectric.buildActivity(ActSplashScreen.class).setup();
        File store = new File(context.getFilesDir(), "isscommand.bks");
        // Polls for up to 10 s, because the store arrives while the looper runs. A file that does
        // not exist yet also has length 0, so the loop ends only once bytes are on disk or the
        // time runs out.
        for (long end = System.currentTimeMillis() + 10000; store.length() == 0 && System.currentTimeMillis() < end; ) {
            idle();
        }
        KeyStore trusted = KeyStore.getInstance("BKS");
        // The store is opened with the password SslClient.decryptPassword yields, so a wrong
        // password or a non-BKS file fails here; exactly one certificate entry is expected.
        trusted.load(new FileInputStream(store), SslClient.decryptPassword(context).toCharArray());
        assertEquals(1, trusted.size());
        // Drops the cached queue so that the next request sets up its SSL from the store just
        // written rather than from what was there before.
        VolleySingleton.reset();

        JSONObject mainHall = events("10");
        assertEquals("success", mainHall.getString("Status"));
        // Facility 10 must list these three events in this order, including a non-ASCII name that
        // has to survive the response decoding; facility 12 answers success with an empty list.
        assertEquals(Arrays.asList("Morning Concert", "Evening Gala", "Répétition"), names(mainHall.getJSONArray("Events")));
        JSONObject annex = events("12");
        assertEquals("success", annex.getString("Status"));
        assertEquals(0, annex.getJSONArray("Events").length());
    }

    /** A stored trust store that holds another certificate: the server is refused. */
    @Test
    public void serverNotInTheStoredTrustStoreIsRefused() throws Exception {
        KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
        // Reads the JVM's own cacerts file without a password, which is enough to read its
        // certificates.
        cacerts.load(new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts"), null);
        KeyStore other = KeyStore.getInstance("BKS");
        // load(null, null) initialises an empty store; without it, setCertificateEntry throws a
        // KeyStoreException.
        other.load(null, null);
        // Takes whichever certificate the first alias of cacerts names; the test expects it not to
        // be the local server's, so the handshake has to fail.
        other.setCertificateEntry("other", cacerts.getCertificate(cacerts.aliases().nextElement()));
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "isscommand.bks"));
        other.store(out, SslClient.decryptPassword(context).toCharArray());
        out.close();
        VolleySingleton.reset();
        Object[] result = new Object[1];
        VolleySingleton.getRequestQueue(context).add(eventsRequest("10", result));
        await(result);
        assertTrue(String.valueOf(result[0]), result[0] instanceof VolleyError);
        // Volley wraps the handshake failure, so the SSLException is looked for as the cause of
        // the VolleyError.
        assertTrue(String.valueOf(result[0]), ((VolleyError) result[0]).getCause() instanceof SSLException);
    }

    /** A guest photo goes up as the upload task sends it and comes back byte for byte. */
    @Test
    public void multipartUploadStoresThePhotoTheServerHandsBack() throws Exception {
        downloadTrustStore();
        byte[] photo = new byte[3000];
        for (int i = 0; i < photo.length; i++) {
            // Fills the array with i*31 cut to a byte; for example, i=9 gives 279, which is stored
            // as 23. Length or order mistakes in the upload therefore show in the final
            // comparison.
            photo[i] = (byte) (i * 31);
        }
        File file = new File(context.getExternalFilesDir(null), "IMG_20240101_101010.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(photo);
        out.close();
        Map<String, String> fields = new HashMap<>();
        fields.put("access_token", login.getAccessToken());
        fields.put("api_type", "device");
        fields.put("device_api_mode", "production");
        fields.put("CredentialId", "201");
        fields.put("LocalUniqueId", "214193");
        fields.put("FacilityId", "10");
        final Object[] result = new Object[1];
        // Both callbacks write the same slot, so the String cast below only succeeds when the
        // upload succeeded; an error reaches it as a VolleyError and fails the test with a
        // ClassCastException.
        MultipartUploadRequest upload = new MultipartUploadRequest("https://api.example" + context.getString(R.string.url_upload_image),
                response -> result[0] = response, error -> result[0] = error, file, fields, null, "profilepic", null);
        VolleySingleton.getRequestQueue(context).add(upload);
        await(result);
        JSONObject answer = new JSONObject((String) result[0]);
        assertEquals("success", answer.getString("Status"));

        // The stored photo's URL is built from the media path, the account id, the guest image
        // path and the FileName the upload answer reported.
        String url = "https://api.example" + context.getString(R.string.url_media_path) + login.getAccountId()
                + context.getString(R.string.url_guest_image_path) + answer.getString("FileName");
        final Object[] image = new Object[1];
        // An anonymous Request hands back the raw body bytes so the comparison sees exactly what
        // the server stored, with no image decoding in between.
        VolleySingleton.getRequestQueue(context).add(new Request<byte[]>(Request.Method.GET, url, error -> image[0] = error) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                image[0] = response;
            }
        });
        await(image);
        assertArrayEquals(photo, (byte[]) image[0]);
    }

    private void downloadTrustStore() throws Exception {
        // ServerRule takes a FragmentActivity host; a bare one is built and set up only to provide
        // it.
        server.downloadTrustStore(Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get());
    }

    /** The event list request as ActSelectEvent.loadEvents builds it, for the chosen facility. */
    private Request<JSONObject> eventsRequest(String facilityId, final Object[] result) {
        AppPreferences appPreferences = new AppPreferences(context);
        // The facility is stored first because the parameters below read it back from
        // AppPreferences, as the app's own code does.
        appPreferences.put("selected_facility_id", facilityId);
        LoginDataEntity loginData = new LoginDataEntity();
        // The login is loaded by the account_id stored in AppPreferences, which LoginState.webUser
        // set up.
        loginData.loadData(appPreferences.get("account_id"));
        String url = "https://api.example" + context.getString(R.string.url_events);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", loginData.getAccessToken());
        params.put("api_type", "device");
        params.put("event_status", "1");
        params.put("device_api_mode", "production");
        if (!TextUtils.isEmpty(appPreferences.get("selected_facility_id")))
            params.put("facility_id", CipherUtils.encryptIfEnabled(appPreferences.get("selected_facility_id")));
        return new JsonParamsRequest(Request.Method.POST, url, params, response -> result[0] = response,
                error -> result[0] = error);
    }

    /** Sends the event list request through VolleySingleton's queue and waits for the answer. */
    private JSONObject events(String facilityId) throws Exception {
        Object[] result = new Object[1];
        VolleySingleton.getRequestQueue(context).add(eventsRequest(facilityId, result));
        await(result);
        // A transport or HTTP failure becomes an assertion failure carrying the VolleyError as its
        // cause, so callers can rely on getting a JSONObject.
        if (result[0] instanceof VolleyError) {
            throw new AssertionError("request failed", (VolleyError) result[0]);
        }
        return (JSONObject) result[0];
    }

    private static List<String> names(JSONArray events) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).getString("EventName"));
        }
        return names;
    }

    /** Volley answers on the main looper: step it until the result is in. */
    private static void await(Object[] result) throws InterruptedException {
        // Waits up to 20 s. Each pass runs the pending main-looper tasks and then sleeps 10 ms so
        // that Volley's network threads can make progress.
        for (long end = System.currentTimeMillis() + 20000; result[0] == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull("no answer in 20 s", result[0]);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
