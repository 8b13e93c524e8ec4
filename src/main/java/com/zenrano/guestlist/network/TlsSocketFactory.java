/*
 * An SSLSocketFactory that forwards every socket creation to a given SSLContext's factory.
 * Alongside it, CompositeTrustManager merges the platform's default trust managers with those
 * built from extra key stores. A server chain is accepted when any merged manager accepts it,
 * client checks go only to the first manager, and accepted issuers are the union of all.
 */
package com.zenrano.guestlist.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

   /**
    * delegate answers only the cipher suite queries; each createSocket overload asks the context
    * for its factory again.
    */
   private SSLSocketFactory delegate;
   private SSLContext sslContext;

   public TlsSocketFactory(SSLContext sslContext) {
      this.sslContext = sslContext;
      this.delegate = sslContext.getSocketFactory();
   }

   @Override
   public String[] getDefaultCipherSuites() {
      return delegate.getDefaultCipherSuites();
   }

   @Override
   public String[] getSupportedCipherSuites() {
      return delegate.getSupportedCipherSuites();
   }

   @Override
   public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
      return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
   }

   @Override
   public Socket createSocket() throws IOException {
      return sslContext.getSocketFactory().createSocket();
   }

   @Override
   public Socket createSocket(String host, int port) throws IOException {
      return sslContext.getSocketFactory().createSocket(host, port);
   }

   @Override
   public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
      return sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
   }

   @Override
   public Socket createSocket(InetAddress host, int port) throws IOException {
      return sslContext.getSocketFactory().createSocket(host, port);
   }

   @Override
   public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
      return sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort);
   }

   public static class CompositeTrustManager implements X509TrustManager {

      /**
       * Order matters: the platform default managers come first, then one set per key store in
       * argument order.
       */
      protected ArrayList<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

      /**
       * The constructor is protected, so instances come only from subclasses or code in this
       * package.
       */
      protected CompositeTrustManager(KeyStore... stores) {
         ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();
         try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
               .getDefaultAlgorithm());
            // Initialising with a null KeyStore loads the system's default trusted certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);
            factories.add(trustManagerFactory);

            for (KeyStore keyStore : stores) {
               trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
               trustManagerFactory.init(keyStore);
               factories.add(trustManagerFactory);
            }
         } catch (Exception e) {
            // Any algorithm or key store failure is rethrown unchecked, so construction either
            // completes or throws.
            throw new RuntimeException(e);
         }
         for (TrustManagerFactory trustManagerFactory : factories) {
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
               if (trustManager instanceof X509TrustManager) {
                  trustManagers.add((X509TrustManager) trustManager);
               }
            }
         }

         // The list is empty only if no factory yielded an X509 manager, and then no check could
         // run, so construction fails.
         if (trustManagers.size() == 0) {
            throw new RuntimeException("Couldn't find any X509TrustManagers");
         }
      }

      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         // Client chains are judged only by the first manager in the list, normally one from the
         // platform default factory.
         trustManagers.get(0).checkClientTrusted(chain, authType);
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

         // Tries managers in order and stops at the first that accepts. Each rejection is
         // swallowed, so the final exception carries none of the individual causes.
         for (X509TrustManager trustManager : trustManagers) {
            try {
               trustManager.checkServerTrusted(chain, authType);
               return; // someone trusts them. success!
            } catch (CertificateException e) {
            }
         }
         throw new CertificateException();
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
         // Concatenates the issuers of every manager, so a CA present in several stores appears
         // once per store.
         ArrayList<X509Certificate> issuers = new ArrayList<X509Certificate>();
         for (X509TrustManager trustManager : trustManagers) {
            issuers.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
         }
         return issuers.toArray(new X509Certificate[issuers.size()]);
      }
   }

}
