/*
 * Base activity that drives a staged startup through a self-rescheduling timer, offers a two-press
 * back exit, and wraps keyboard, runtime-permission, message and alert-dialog helpers. Each tick
 * raises timeStart by one and calls overridable hooks at fixed marks: settings at 10, language at
 * 25 and 60, and connection at 50. At 100 it calls showProgram. Subclasses fill in the empty
 * hooks, and errors in the helpers are logged through addError rather than thrown.
 */
package com.dalvevex.arbactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import java.util.Timer;
import java.util.TimerTask;

public class ArbBaseActivity extends ArbBaseAdsActivity {

    public boolean isDoubleClose=false;
    public boolean isShowProgram=false;

    //start timer
    public int timeStart=0;

    public void startTimer(){
        // Default tick of 15 ms: about 100 ticks reach 100, so startup takes roughly 1.5 s plus
        // scheduling delay.
        startTimer(15);
    }

    public void startTimer(final int time) {
        // The Handler binds to the looper of the calling thread, so each tick runs indexTime back
        // on that thread rather than on the Timer's own thread.
        final Handler handler = new Handler();
        final Timer timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With time 0, the remaining steps run in one loop instead of one per
                        // tick, stopping as soon as indexTime reports false.
                        if(time==0) {
                            while (timeStart < 100) {
                                timeStart = timeStart + 1;
                                if (!indexTime(time)) {
                                    break;
                                }
                            }
                        }
                        else {
                            timeStart = timeStart + 1;
                            indexTime(time);
                        }
                    }
                });
                // one tick a timer: its thread ends here, the next tick has a timer of its own
                timer.cancel();
            }
        };
        if(time==0) {
            timer.schedule(timerTask,1);
        }
        else {
            timer.schedule(timerTask, time);
        }
    }

    /**
     * Runs the hook for the current mark and returns false to stop: at 50 when openConnection
     * fails, and at 100 or above after showProgram. Otherwise it schedules the next tick and
     * returns true. If a hook throws, the error is logged and true is returned, but this call
     * schedules no next tick.
     */
    public boolean indexTime(int time){
        try {
            if (timeStart == 10) {
                startSetting();
            }

            if (timeStart == 25) {
                reloadLanguageReg();
            }

            if (timeStart == 50) {
                if (!openConnection()) {
                    return false;
                }
            }

            if (timeStart == 60) {
                reloadLanguageDB();
            }

            if (timeStart == 75) {
                // The 75% message appears only for tick delays above 1 ms, so a start with time 0
                // or 1 skips it.
                if (time > 1) {
                    ArbLangGlobal.showMes(this, getString(R.string.arb_loading) + " 75%");
                }
            }

            if (timeStart >= 100) {
                showProgram();
                return false;
            }

            startTimer(time);
        } catch (Exception ex){
            addError(ArbMesActivity.Error001, ex);
        }
        return true;
    }

    //show program ready
    public void showProgram(){
        isShowProgram=true;
    }

    //start setting
    public void startSetting(){

    }

    //-----------------------------------------------------------------------------
    //connection
    public boolean openConnection(){
        // The default keeps startup going; returning false halts the timer at 50, so showProgram
        // is never reached.
        return true;
    }

    //end connection --------------------------------------------------------------
    
    //reload language
    public void reloadLanguageReg(){

    }

    public void reloadLanguageDB(){

    }

    public void startAdsHeight(int height){

    }

    //--------------------------------------------------------------
    //for double close
    private boolean doubleBackToExitPressedOnce ;

    @Override
    public void onBackPressed() {

        // With isDoubleClose set, the first press only shows a prompt and arms a 2000 ms window; a
        // second press inside that window falls through to the normal back handling.
        if (isDoubleClose && ! doubleBackToExitPressedOnce) {
            doubleBackToExitPressedOnce = true;
            ArbLangGlobal.showMes(this, R.string.arb_press_again_exit);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
            return ;
        }

        // Returning false from doubleClose keeps the activity from running the default back
        // action.
        if(doubleClose()) {
            super.onBackPressed();
        }
    }

    public boolean doubleClose(){
        return true;
    }

    //------------------------------------------------------------------
    public void hideKeyboardStart(){
        try
        {
            //start hide Keyboard
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }catch (Exception e){}
    }

    public void hideKeyboard(){
        try {
            // hide Keyboard by click in main
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch(Exception ex) {
            addError(ArbMesActivity.Error001, ex);
        }
    }

    public void showKeyboard(EditText editText){
        try {
            // show Keyboard by click in main
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }catch(Exception ex) {
            addError(ArbMesActivity.Error001, ex);
        }
    }

    //----------------------------------------------------------------
    public void closeAll(){
        super.finish();
        // finish alone would leave the process alive; System.exit(0) ends it right after.
        System.exit(0);
    }

    //----------------------------------------------------------------
    //returns true when the permission had to be requested

    public boolean checkPermission(@NonNull String permission)
    {
        try{
            // Returns true only when the permission was missing and a request was started; the
            // answer arrives later through onRequestPermissionsResult with request code 23. An
            // already granted permission or an exception yields false.
            if (ContextCompat.checkSelfPermission(this,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        23);
                return true;
            }

        }catch (Exception e){
            addError(ArbMesActivity.Error001, e);
        }

        return false;
    }

    //----------------------------------------------------------------
    //permission write

    public boolean permissionWRITE_EXTERNAL_STORAGE()
    {
        return checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    //---
    public void permissionREAD_PHONE_STATE()
    {
        checkPermission(android.Manifest.permission.READ_PHONE_STATE);
    }

    //---
    public void permissionBLUETOOTH()
    {
        // Each checkPermission issues its own request, so two missing permissions start two
        // requests back to back.
        checkPermission(android.Manifest.permission.BLUETOOTH);
        checkPermission(android.Manifest.permission.BLUETOOTH_ADMIN);
    }

    //---
    public void permissionFullWifi()
    {
        checkPermission(android.Manifest.permission.INTERNET);
        checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
        checkPermission(android.Manifest.permission.CHANGE_WIFI_STATE);
        checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE);
        checkPermission(android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }

    //----------------------------------------------------------------

    public void showMes(String message){
        try {
            ArbLangGlobal.showMes(this, message);
        }catch(Exception ex) {
            addError(ArbMesActivity.Error001, ex);
        }
    }

    public void showMes(int idMes){
        try {
            ArbLangGlobal.showMes(this, idMes);
        }catch(Exception ex) {
            addError(ArbMesActivity.Error001, ex);
        }
    }

    //----------------------------------------------------------------
    public void addMes(String message) {
        ArbGlobal.addMes(message);
    }

    public void addError(String ProName,Exception ex){
        ArbLangGlobal.addError(ProName, ex);
    }

    //----------------------------------------------------------------
    //show message dialog
    public void showMesDialog(int id_message)
    {
        // getString runs outside the try, so an unknown resource id throws to the caller.
        String message=getString(id_message);
        showMesDialog(message);
    }

    public void showMesDialog(String message)
    {
        try {
            //show message dialog
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ArbBaseActivity.this);
            builder1.setMessage(message);
            // Back and outside touches do not close it; the cancel button is the only way out.
            builder1.setCancelable(false);
            builder1.setNegativeButton(getString(R.string.arb_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }catch (Exception ex)
        {
            ArbLangGlobal.addError(ArbMesActivity.Error010, ex);
        }
    }

    //--------------------------------------------------------------------------
}
