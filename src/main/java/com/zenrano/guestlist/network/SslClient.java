package com.zenrano.guestlist.network;

import android.content.Context;
import android.util.Base64;

import b.a.a.a.e.b_2;
import b.a.a.a.e.c.c_2;
import b.a.a.a.e.c.d;
import b.a.a.a.e.c.g;
import b.a.a.a.h.b.i;
import b.a.a.a.h.c.l;

import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class handles SSL.
 * 
 */
public class SslClient extends i {

   private InputStream keyStream;
   private String      password;
   private int         port;

   public SslClient(InputStream keyStream, String password) {
      this.keyStream = keyStream;
      this.password = password;
      // HTTPS is always registered on 443, and HTTP on 80.
      this.port = 443;
   }

   @Override
   protected b_2 a() {
      g schemeRegistry = new g();

      // register http with the default port
      c_2 plainSocketFactory = c_2.a();
      schemeRegistry.a(new d("http", 80, plainSocketFactory));

      // register https with an ssl factory built from the given key stream

      try {
         schemeRegistry
               .a(new d("https", port, new TrustStoreSslFactory(keyStream, password)));
         return new l(schemeRegistry);
      } catch (GeneralSecurityException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Decrypts the AES encrypted value held in the labels.
    */
   public static String decryptPassword(Context context) {
      // The additional text supplies the key, the comment text the Cipher transformation, and the
      // obstacle text the Base64 cipher text. Any failure, including a missing "BC" provider,
      // returns "".
      RequestTextProvider provider = new RequestTextProvider(context, new DefaultLabels());
      SecretKeySpec sks = new SecretKeySpec(toKeyBytes(provider.getAdditionalText()),
            "AES");
      String s = "";
      try {
         Cipher c = Cipher.getInstance(provider.getCommentText(), "BC");
         c.init(Cipher.DECRYPT_MODE, sks);
         s = new String(c.doFinal(Base64.decode(provider.getObstacleText().getBytes(),
               Base64.NO_PADDING)));
         // Leading and trailing whitespace is removed from the decrypted text.
         s = s.trim();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return s;
   }

   /**
    * Always yields a 16-byte key. Example: 10 source bytes become those 10 followed by 6 zeros,
    * while 20 source bytes are cut to the first 16.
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
