/*
 * An HttpClient whose connection manager registers plain http on port 80 and https on port 443.
 * The https scheme goes through a TrustStoreSslFactory built from the supplied key stream and
 * password. decryptPassword separately derives a string from RequestTextProvider texts using AES
 * and needs no client instance.
 */
package com.zenrano.guestlist.network;

import android.content.Context;
import android.util.Base64;

import cz.msebera.android.httpclient.conn.ClientConnectionManager;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class handles SSL.
 * 
 */
public class SslClient extends DefaultHttpClient {

   /**
    * createClientConnectionManager reads these fields, so it must run after the constructor has
    * set them.
    */
   private InputStream keyStream;
   private String      password;
   private int         port;

   public SslClient(InputStream keyStream, String password) {
      this.keyStream = keyStream;
      this.password = password;
      this.port = 443;
   }

   @Override
   protected ClientConnectionManager createClientConnectionManager() {
      SchemeRegistry schemeRegistry = new SchemeRegistry();

      // register http with the default port
      PlainSocketFactory plainSocketFactory = PlainSocketFactory.getSocketFactory();
      schemeRegistry.register(new Scheme("http", 80, plainSocketFactory));

      // register https with an ssl factory built from the given key stream

      try {
         schemeRegistry
               .register(new Scheme("https", port, new TrustStoreSslFactory(keyStream, password)));
         return new ThreadSafeClientConnManager(schemeRegistry);
      } catch (GeneralSecurityException e) {
         // Key store errors surface as an unchecked exception, because this override cannot throw
         // a checked one.
         throw new IllegalStateException(e);
      }
   }

   /**
    * Decrypts the AES encrypted value held in the labels.
    */
   public static String decryptPassword(Context context) {
      // The key, the cipher transformation and the Base64 ciphertext each come from a different
      // provider text.
      RequestTextProvider provider = new RequestTextProvider(context, new DefaultLabels());
      SecretKeySpec sks = new SecretKeySpec(toKeyBytes(provider.getAdditionalText()),
            "AES");
      String s = "";
      try {
         // Asks for the BC provider explicitly. Any failure here or while decoding leaves s empty,
         // so the method then returns an empty string.
         Cipher c = Cipher.getInstance(provider.getCommentText(), "BC");
         c.init(Cipher.DECRYPT_MODE, sks);
         s = new String(c.doFinal(Base64.decode(provider.getObstacleText().getBytes(),
               Base64.NO_PADDING)));
         // Strips leading and trailing whitespace or control characters from the plaintext.
         s = s.trim();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return s;
   }

   /**
    * Forces the key to 16 bytes, the size of an AES-128 key. Longer strings are cut at byte 16 and
    * shorter ones are padded with zero bytes; e.g. a 10-byte string fills indices 0 to 9 and
    * leaves 10 to 15 as zero. getBytes uses the platform default charset.
    */
   private static byte[] toKeyBytes(String keyString) {
      byte[] result = new byte[16];
      byte[] bytes = keyString.getBytes();
      for (int i = 0; i < result.length; i++) {
         if (i < bytes.length) {
            result[i] = bytes[i];
         } else {
            result[i] = 0;
         }
      }
      return result;
   }
}
