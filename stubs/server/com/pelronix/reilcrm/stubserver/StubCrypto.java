/*
 * Stand-in for the app's CRM server (test support, not part of the app): the password check.
 * The app sends passwords encrypted by utils.Crypto: AES/CBC/PKCS5Padding, key = the 16 UTF-8 bytes
 * of the key string, IV = the same bytes, Base64 text that may hold line breaks.
 */
package com.pelronix.reilcrm.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class StubCrypto {

    /** Every key string the app's callers pass to Crypto.encrypt. */
    static final String[] APP_KEYS = {"<ENCRYPTION_KEY>", "YOUR_16_BYTE_KEY", "YOUR_16_CHAR_KEY", "REPLACE_WITH_KEY"};

    private StubCrypto() {
    }

    /**
     * The text decrypted under each app key, by key position; null where that key does not
     * decrypt it (wrong padding).
     */
    static String[] decryptEach(String cipherText) {
        String[] plain = new String[APP_KEYS.length];
        if (cipherText == null || cipherText.isEmpty()) {
            return plain;
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(cipherText.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return plain;
        }
        for (int i = 0; i < APP_KEYS.length; i++) {
            try {
                byte[] k = APP_KEYS[i].getBytes(StandardCharsets.UTF_8);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
                plain[i] = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            } catch (Exception wrongKey) {
                // this key does not decrypt it
            }
        }
        return plain;
    }

    /** The position of the app key under which the text decrypts to the password, or -1. */
    static int keyMatching(String cipherText, String password) {
        String[] plain = decryptEach(cipherText);
        for (int i = 0; i < plain.length; i++) {
            if (password != null && password.equals(plain[i])) {
                return i;
            }
        }
        return -1;
    }
}
