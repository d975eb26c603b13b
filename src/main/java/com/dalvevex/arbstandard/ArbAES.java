/*
 * Encrypts and decrypts text with AES, turning any key string into a cipher key and carrying the
 * ciphertext as Base64 text; decryptFile reads a raw resource and hands its text to decrypt.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ArbAES {

    private Cipher getCipher(int mode, String key) throws Exception {
        // The key string is hashed with SHA-256 and only the first 16 bytes are kept, giving a
        // 128-bit AES key, so both sides must use the same key string.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"));
        return cipher;
    }

    public String encrypt(String data, String key) throws Exception {
        return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String data, String key) throws Exception {
        return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    // reads a raw resource holding what encrypt made and returns its text
    public String decryptFile(Context context, int resId, String key) throws Exception {
        InputStream is = context.getResources().openRawResource(resId);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ArbFile.copyStream(is, os);
        } finally {
            is.close();
        }
        // Trimming removes surrounding whitespace, such as a final line break in the resource,
        // before the Base64 decoding.
        return decrypt(os.toString("UTF-8").trim(), key);
    }
}
