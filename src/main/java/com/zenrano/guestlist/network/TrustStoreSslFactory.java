/*
 * Builds an SSL socket factory for the cz.msebera HTTP client whose TLS context checks server
 * certificates with a TrustStoreManager made from a key store stream and its password. Hostnames
 * are checked with the browser-compatible verifier.
 */
package com.zenrano.guestlist.network;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

//SSL socket factory whose TLS context trusts the certificates of the given key store
public class TrustStoreSslFactory extends cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory {

    public TrustStoreSslFactory(InputStream trustStoreInputStream, String trustStorePassword) throws KeyStoreException
    {
        // createSslContext is static because it runs while the arguments to super are evaluated,
        // before the instance exists.
        super(createSslContext(trustStoreInputStream, trustStorePassword), BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    private static SSLContext createSslContext(InputStream trustStoreInputStream, String trustStorePassword) throws KeyStoreException
    {

        try
        {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = new TrustManager[] { new TrustStoreManager(trustStoreInputStream, trustStorePassword) };
            // Null key managers mean no client certificate is offered, and a null random source
            // makes the context use its default.
            sslContext.init(null, trustManagers, null);
            return sslContext;
        }
        catch (NoSuchAlgorithmException e)
        {
            // Algorithm and key-management failures become unchecked exceptions, so only
            // KeyStoreException reaches the constructor's callers.
            throw new IllegalStateException("Failure initializing default SSL context", e);
        }
        catch (KeyManagementException e)
        {
            throw new IllegalStateException("Failure initializing default SSL context", e);
        }
    }
}
