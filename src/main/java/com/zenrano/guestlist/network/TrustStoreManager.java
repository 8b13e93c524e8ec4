/*
 * Builds an X509 trust manager from a BKS key store and hands every client and server certificate
 * check, and the accepted issuer list, to it. The constructor reads and closes the stream, then
 * asks the platform's default TrustManagerFactory for managers over that store. It keeps the first
 * X509 one.
 */
package com.zenrano.guestlist.network;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that trusts only the certificates of a BKS key store read from the given stream
 * with the given password. Without a stream the store is empty and no server is trusted.
 */
public class TrustStoreManager implements X509TrustManager {

    private X509TrustManager trustManager;

    public TrustStoreManager(InputStream keyStoreStream, String password) throws KeyStoreException, NoSuchAlgorithmException {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        try {
            // A null password is passed on as null. IOException and CertificateException from
            // loading are both rethrown as KeyStoreException, with the cause attached.
            keyStore.load(keyStoreStream, password == null ? null : password.toCharArray());
        } catch (IOException e) {
            throw new KeyStoreException(e);
        } catch (CertificateException e) {
            throw new KeyStoreException(e);
        } finally {
            // The stream is closed whether loading worked or not, and a failure to close is
            // ignored.
            if (keyStoreStream != null) {
                try {
                    keyStoreStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // Only the first X509TrustManager is kept. With none, the constructor throws, so the three
        // delegating methods never see a null manager.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                trustManager = (X509TrustManager) manager;
                break;
            }
        }
        if (trustManager == null) {
            throw new NoSuchAlgorithmException("No X509TrustManager for the key store");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }
}
