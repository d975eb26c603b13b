/*
 * Shows a modal dialog asking the user to rate the program as soon as it is constructed;
 * confirming hands the activity to ArbInternet.reatingApp, and any failure while building the
 * dialog is reported through ArbGlobal.addError.
 */
package com.dalvevex.arbstandard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

public class ArbRating {
    public ArbRating(final AppCompatActivity activity){
        try{
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(R.string.arb_do_you_want_rating_program);
            // Not cancelable, so back or an outside tap won't close it; only a button will.
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.arb_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArbInternet.reatingApp(activity);
                    }
            });
            // Cancel has an empty listener, so tapping it only closes the dialog.
            alert.setNeutralButton(R.string.arb_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
            });
            alert.create().show();
        }catch(Exception e){ArbGlobal.addError("ArbStandard 014", e);}
    }
}
