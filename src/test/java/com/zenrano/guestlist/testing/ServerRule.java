package com.zenrano.guestlist.testing;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrano.guestlist.fragments.CertDownloadFragment;
import com.zenrano.guestlist.network.VolleySingleton;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The replacement server (stubs/server) for tests: {@code @ClassRule public static ServerRule
 * server = new ServerRule();} (or {@code @Rule} for a fresh data set per test). Before each class
 * (or test) the server's data is loaded again from its data file and its request log is emptied.
 * The server starts in this JVM on 127.0.0.1:443 and :80 unless a server already answers there
 * (a separate process, or an earlier test class), and then runs until the JVM ends, so the
 * certificate that the app has stored stays the one the server shows. While a class (or test)
 * runs, it holds a lock file in java.io.tmpdir, so test JVMs of one machine take turns.
 */
public class ServerRule extends ExternalResource {

    private static final String ADMIN = "http://api.example/__admin/";

    private FileChannel lockFile;
    private FileLock lock;

    @Override
    protected void before() throws Throwable {
        // One test JVM at a time uses the server (its ports and data are one per machine): wait
        // for the others' classes (or tests, with @Rule) to end.
        lockFile = FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "guestlist-stubserver.lock").toPath(),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        lock = lockFile.lock();
        try {
            if (!answers(443) || !answers(80)) {
                new StubServer().start(443, 80);
            }
            call("reset", null);
        } catch (Throwable t) {
            after();
            throw t;
        }
    }

    @Override
    protected void after() {
        try {
            lock.release();
            lockFile.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("api.example", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds an item (JSON in the app's shape) to a list of an account in the server's data, or
     * replaces the item with the same idKey value; its UpdatedOn becomes now unless given. Lists
     * and keys as in stubs/server/resources/stubserver/data.json, e.g. ("1", "Guests", "GuestId",
     * "{...}"); "{d}" in a string is today's date.
     */
    public void put(String accountId, String list, String idKey, String itemJson) throws IOException {
        call("put?account=" + accountId + "&list=" + list + "&id=" + idKey, itemJson);
    }

    /** The form fields of each app request to this path (e.g. "/api/todays_guests"), in order. */
    public List<Map<String, String>> requestsTo(String path) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        JsonArray requests = new JsonParser().parse(call("requests", null)).getAsJsonArray();
        for (JsonElement request : requests) {
            if (request.getAsJsonObject().get("path").getAsString().equals(path)) {
                Map<String, String> params = new HashMap<>();
                for (Map.Entry<String, JsonElement> field : request.getAsJsonObject()
                        .getAsJsonObject("params").entrySet()) {
                    params.put(field.getKey(), field.getValue().getAsString());
                }
                found.add(params);
            }
        }
        return found;
    }

    /**
     * Stores the server's trust store the way the app does at start: adds CertDownloadFragment to
     * the activity as the splash screen does and waits until its download has written the file.
     * Then drops VolleySingleton's queue (as login does), so the next request uses the new store.
     */
    public File downloadTrustStore(FragmentActivity activity) throws InterruptedException {
        File store = new File(activity.getFilesDir(), "isscommand.bks");
        store.delete();
        CertDownloadFragment.newInstance(activity.getSupportFragmentManager());
        long deadline = System.currentTimeMillis() + 10000;
        while (store.length() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        VolleySingleton.reset();
        return store;
    }

    private static String call(String what, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ADMIN + what).openConnection();
        connection.setRequestMethod(body == null && what.equals("requests") ? "GET" : "POST");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException("stub server: " + what + " answered " + connection.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
