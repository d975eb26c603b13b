package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.net.URLEncoder;

public class ArbGlobal {

    public static String messageMain = "";

    // separators of the socket and web formats, hidden inside values
    private static final String[] currectFrom = new String[]{",", ";", "\r", "\n"};
    private static final String[] currectTo = new String[]{"#c@#", "#s@#", "#r@#", "#n@#"};

    public static void addMes(String mes) {
        // Once the log passes ArbConst.maxMessage characters it is emptied before appending, so
        // the newest message is always kept.
        if (messageMain.length() > ArbConst.maxMessage) messageMain = "";
        messageMain += mes + "\n";
        Log.i("ArbGlobal", String.valueOf(mes));
    }

    public static void addError(String proName, Exception ex) {
        addMes("Error " + proName + ": " + ex);
        Log.e("ArbGlobal", proName, ex);
    }

    public static void showMes(Context context, String mes) {
        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
    }

    public static void showMes(Context context, int id) {
        showMes(context, context.getString(id));
    }

    // shows the message on the main thread, also when called from a worker thread
    public static void showMesC(final Context context, final String mes) {
        // A toast needs a thread with a Looper; the catch keeps a failing toast from throwing on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    showMes(context, mes);
                } catch (Exception e) {
                    addError("ArbStandard 001", e);
                }
            }
        });
    }

    public static void showMesC(Context context, int id) {
        showMesC(context, context.getString(id));
    }

    public static void sleepThread(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so a caller's loop can still see that it was asked to
            // stop.
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isTab(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large screens count as tablets; small, normal and undefined sizes do
        // not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // sentences are kept in lower case: the first letter and the word "i" go back to upper case
    public static String correctWordEnglish(String value) {
        if (value == null || value.equals("")) return value;
        value = (" " + value + " ").replace(" i ", " I ").replace(" i'", " I'").trim();
        if (value.equals("")) return value;
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    public static String currectString(String value) {
        if (value == null) return "";
        for (int i = 0; i < currectFrom.length; i++)
            value = value.replace(currectFrom[i], currectTo[i]);
        return value;
    }

    public static String restoreCurrect(String value) {
        if (value == null) return "";
        for (int i = 0; i < currectFrom.length; i++)
            value = value.replace(currectTo[i], currectFrom[i]);
        return value;
    }

    // value of a form post (application/x-www-form-urlencoded)
    public static String currectString64(String value) {
        try {
            // Spaces become "+"; on failure the error is logged and an empty string returned.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            addError("ArbStandard 002", e);
            return "";
        }
    }
}
