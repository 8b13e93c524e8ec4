/*
 * Keeps one process-wide Volley RequestQueue and an ImageLoader over a small in-memory bitmap
 * cache. The queue's HTTP stack uses an SslClient built from the key store file in the app's files
 * directory and its decrypted password. The queue lives in a static field shared by the static and
 * instance getRequestQueue methods; it is created on first use and discarded by reset. The
 * ImageLoader is built in the private constructor from whatever queue exists at that moment, so
 * getRequestQueue should be called before the first getInstance. createSslContext separately loads
 * the same file into a BKS store to build a standalone TLS context.
 */
package com.zenrano.guestlist.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class provides a singleton holding the Volley request queue and image loader
 */
public class VolleySingleton
{

    // Class members
    private static RequestQueue requestQueue;
    /**
     * Set once by getInstance; the Context of the first caller is kept for the life of the
     * process.
     */
    private static VolleySingleton instance;
    private static ImageLoader imageLoader;

    private Context context;


    /**
     * Constructor
     *
     */
    private VolleySingleton(final Context context)
    {
        this.context = context;

        // init
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // With no sizeOf override the limit counts entries, so at most 20 bitmaps stay cached,
            // keyed by the string the ImageLoader supplies.
            private final android.support.v4.util.LruCache<String, Bitmap> cache = new android.support.v4.util.LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });

    }

    public static RequestQueue getRequestQueue(Context context)
    {
        if (requestQueue == null) {
            // The queue is built on the first call; openKeyStore returns null when the key store
            // file is missing, and that null goes to SslClient as it is.
            requestQueue = Volley.newRequestQueue(context, new ApacheHttpStack(
                    new SslClient(
                            openKeyStore(context),
                            SslClient.decryptPassword(context)
                    )
            ));
        }
        return requestQueue;
    }

    /**
     * Images go through the same shared queue as the other requests.
     */
    public static RequestQueue getImageRequestQueue(Context context)
    {
        return getRequestQueue(context);
    }

    public static void reset()
    {
        if (requestQueue != null) {
            // stop halts the queue's dispatcher threads. Clearing the field makes the next
            // getRequestQueue build a fresh queue from a freshly opened key store, while
            // imageLoader keeps the old queue.
            requestQueue.stop();
        }
        requestQueue = null;
    }

    public static synchronized VolleySingleton getInstance(Context context)
    {
        if (instance==null) {
            // Contexts passed after the first call are ignored.
            instance = new VolleySingleton(context);
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Uses the same static field as the static overload, so both methods return the same
            // queue.
            requestQueue = Volley.newRequestQueue(context, new ApacheHttpStack(new SslClient(openKeyStore(context), SslClient.decryptPassword(context))));
        }
        return requestQueue;
    }

    /**
     * Opens isscommand.bks in the app's private files directory, which other apps cannot write.
     * Returns null when the file does not exist. The caller owns the returned stream and must
     * close it.
     */
    private static InputStream openKeyStore(Context context) {
        String filesDir = context.getFilesDir().getAbsolutePath();
        File keyStoreFile = new File(filesDir + "/isscommand.bks");
        FileInputStream keyStoreFIS = null;
        try {
            keyStoreFIS = new FileInputStream(keyStoreFile);
        } catch (FileNotFoundException e) {
            // Ignore
        }
        return keyStoreFIS;
    }

    public static SSLContext createSslContext(final Context context) {
        SSLContext context2 = null;
        try {
            KeyStore caKeyStore = KeyStore.getInstance("BKS");
            InputStream in = VolleySingleton.openKeyStore(context);
            if (in != null) {
                try {
                    // A null decrypted password makes toCharArray throw NullPointerException,
                    // which is caught below and turns into a null return; the finally block still
                    // closes the stream.
                    caKeyStore.load(in, SslClient.decryptPassword(context).toCharArray());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    in.close();
                }

                // Initialise a default TrustManagerFactory with our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(caKeyStore);

                // Create an SSLContext that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // The context checks server certificates through
                // TlsSocketFactory.CompositeTrustManager built on the loaded store.
                sslContext.init(null, new TrustManager[]{new TlsSocketFactory.CompositeTrustManager(caKeyStore)}, null);
                context2 = sslContext;
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Null when the key store file is missing, when the password is null or when any listed
        // exception is thrown, so callers must check the result for null.
        return context2;
    }
}
