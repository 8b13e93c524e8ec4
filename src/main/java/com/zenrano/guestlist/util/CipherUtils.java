/*
 * Encrypts and decrypts short strings with a symmetric cipher whose transformation and provider
 * come from decoded constants, exchanging ciphertext as Base64 text. Before encryption, the
 * plaintext is padded with NUL characters to a multiple of BLOCK_SIZE. The padding is removed
 * after decryption by trimming. On failure, both directions return a decoded default string
 * instead of throwing. The class also includes small input checks used alongside it.
 */
package com.zenrano.guestlist.util;

import android.text.TextUtils;
import android.util.Base64;

import app.text.StringTableDecoder;
import com.zenrano.guestlist.MyApplication;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// The 16-byte (128-bit) key is built from the application's guest summary value.
public class CipherUtils {

    private static final String stringKey = StringTableDecoder.decode(78);

    public static String decrypt(String encodedCipherText) {
        String decryptedText = StringTableDecoder.decode(63);
        SecretKeySpec skc = new SecretKeySpec(getKey(),
                StringTableDecoder.decode(64));
        try {
            Cipher cipher = Cipher.getInstance(StringTableDecoder.decode(65), StringTableDecoder.decode(66));
            cipher.init(Cipher.DECRYPT_MODE, skc);
            // The trim after doFinal strips the NUL padding added by padToBlockSize, since trim
            // removes chars up to U+0020. It also strips any real leading or trailing whitespace
            // from the original text.
            byte[] decrypted = Base64.decode(encodedCipherText.getBytes(), Base64.NO_PADDING);
            decryptedText = new String(cipher.doFinal(decrypted));
            decryptedText = decryptedText.trim();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return decryptedText;
    }

    public static String encrypt(String plainText) {
        String encryptedText = StringTableDecoder.decode(67);
        try {
            SecretKeySpec skc = new SecretKeySpec(getKey(), StringTableDecoder.decode(68));
            String paddedText = padToBlockSize(plainText);

            Cipher cipher = Cipher.getInstance(StringTableDecoder.decode(69), StringTableDecoder.decode(70));
            cipher.init(Cipher.ENCRYPT_MODE, skc);
            byte[] encrypted = cipher.doFinal(paddedText.getBytes(StringTableDecoder.decode(71)));
            // Base64.DEFAULT output may contain line breaks, which decrypt has to accept when it
            // decodes.
            encryptedText = new String(Base64.encode(encrypted, Base64.DEFAULT));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encryptedText;
    }

    private static byte[] getKey() {
        StringBuilder stringBuilder = new StringBuilder(MyApplication
                .getInstance().getGuestSummary());
        // A decoded substring is replaced by AppUtils.getDefaultPattern before conversion. The
        // first 16 bytes are used; for example, a 5-byte result fills bytes 0 to 4 and leaves
        // bytes 5 to 15 at zero.
        String key = stringBuilder.toString().replace(StringTableDecoder.decode(72), AppUtils.getDefaultPattern());

        // Copy into a 16-byte key, zero-filled when shorter
        byte[] keys = new byte[16];
        byte[] b = key.getBytes();

        for (int i = 0; i < keys.length; i++) {
            if (i < b.length) {
                keys[i] = b[i];
            } else {
                keys[i] = 0;
            }
        }
        return keys;
    }

    private static String padToBlockSize(String data) {
        // Always adds 1 to 16 characters. For example, length 3 gets 13 NULs to reach 16, while
        // length 16 gets a full 16 more to reach 32.
        int padding = BLOCK_SIZE - data.length() % BLOCK_SIZE;
        for (int i = 0; i < padding; i++) {
            data += Character.MIN_VALUE;
        }
        return data;
    }

    /**
     * For example, "0" is caught by the digits-only check, while "-3" fails that check but is
     * caught by isNonPositiveNumber.
     */
    public static boolean isInvalidInput(String input) {
        return TextUtils.isEmpty(input) || TextUtils.equals(StringTableDecoder.decode(73), input.trim())
                || TextUtils.equals(StringTableDecoder.decode(74), input.trim())
                || TextUtils.isDigitsOnly(input) || isNonPositiveNumber(input);
    }

    public static String encryptIfEnabled(String input) {
        String result;
        // The branch compares two constants and never uses the input, so every call takes the same
        // path.
        if (StringTableDecoder.decode(75).equalsIgnoreCase(StringTableDecoder.decode(76))) {
            result = CipherUtils.encrypt(input);
        } else {
            result = CipherUtils.passThrough(input);
        }
        return result;
    }

    public static String passThrough(String input) {
        return input;
    }

    public static String getPlaceholder() {
        return StringTableDecoder.decode(77);
    }

    /**
     * Non-numeric and out-of-int-range strings throw NumberFormatException and return false; only
     * values up to 0, such as "0" or "-3", return true.
     */
    public static boolean isNonPositiveNumber(String input) {
        try {
            if (Integer.parseInt(input) <= 0) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException ignored) {
        }
        return false;
    }

    static final int BLOCK_SIZE = 16;
}
