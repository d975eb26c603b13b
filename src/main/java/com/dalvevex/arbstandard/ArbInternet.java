/*
 * Opens links and share sheets through intents, checks for a connected network and posts form data
 * over HTTP; each method catches its own failure, logs it through ArbGlobal.addError under its own
 * code and returns a neutral value.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ArbInternet {

    private static final String storeURL = "https://play.google.com/store/apps/details?id=";

    public static void openURL(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an Activity needs a new task,
            // otherwise startActivity throws.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 009", e);
        }
    }

    // store page of this application
    public static void reatingApp(Context context) {
        // If no installed app handles the market scheme, openURL catches and logs the failure.
        openURL(context, "market://details?id=" + context.getPackageName());
    }

    public static void shareApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            // The shared text is the store web link with this package id appended.
            intent.putExtra(Intent.EXTRA_TEXT, storeURL + context.getPackageName());
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 010", e);
        }
    }

    public static boolean isInternet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the info is null, which counts as offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 011", e);
            return false;
        }
    }

    // posts the form data to the url and returns the reply, "" on failure
    public static String getURL(String source, String postData) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
            // Only connecting is limited to 30 seconds; reading the reply has no timeout set here.
            conn.setConnectTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            try {
                // postData is written unchanged, so the caller must already have URL-encoded it as
                // name=value pairs joined by &.
                wr.write(postData);
            } finally {
                wr.close();
            }
            StringBuilder st = new StringBuilder();
            // An HTTP status of 400 or above makes getInputStream throw, which ends in the
            // empty-string result.
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = rd.readLine()) != null) st.append(line).append("\n");
            } finally {
                rd.close();
            }
            // Lines are rejoined with newlines and the trim drops the final one; an empty reply
            // and a failure both return "".
            return st.toString().trim();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 012", e);
            return "";
        }
    }
}
