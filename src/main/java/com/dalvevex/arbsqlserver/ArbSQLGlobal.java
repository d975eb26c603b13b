/*
 * Static helpers for the SQL client layer, built on ArbGlobal. It provides AES encryption and
 * decryption keyed by encryptionKey, the random upper-case GUIDs used as request tags, and a
 * US-locale timestamp.
 */
package com.dalvevex.arbsqlserver;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ArbSQLGlobal extends ArbGlobal {
    /**
     * The tag that marks server-pushed operations. Random GUIDs from newGuid are practically never
     * equal to it.
     */
    static public final String nullGUID = "00000000-0000-0000-0000-000000000000";
    // the key of the connection passwords: a setting the program gives, kept out of the source
    static public String encryptionKey = null;

    /**
     * Errors are logged and returned as an empty string, so an empty result may mean failure.
     */
    static public String decrypt(String encryptData) {
        try {
            return new ArbAES().decrypt(encryptData, encryptionKey);
        } catch (Exception ex) {
            addError("ArbSQLGlobal decrypt", ex);
            return "";
        }
    }

    static public String encrypt(String data) {
        try {
            return new ArbAES().encrypt(data, encryptionKey);
        } catch (Exception ex) {
            addError("ArbSQLGlobal encrypt", ex);
            return "";
        }
    }

    static public String currectString(String value) {
        return ArbGlobal.currectString(value);
    }

    static public String restoreCurrect(String value) {
        return ArbGlobal.restoreCurrect(value);
    }

    /**
     * Upper-cased so tags share one letter case with nullGUID.
     */
    static public String newGuid() {
        UUID id = UUID.randomUUID();
        return id.toString().toUpperCase();
    }

    static public String getDateTimeNow() {
        try {
            Date dt = new Date();
            // Locale.US keeps the digits ASCII on any device locale. A new formatter each call
            // means none is shared between threads.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return sdf.format(dt);
        } catch (Exception ex) {
            return "";
        }
    }

}
