/*
 * Base activity that gives subclasses empty hooks for banner height, ad loading, interstitial ads
 * and rewarded ads, plus a click listener that closes the activity.
 */
package com.dalvevex.arbactivity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class ArbBaseAdsActivity extends AppCompatActivity {

    public void settingHeightBanner(boolean show){

    }

    //close
    public class close_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Because close_click is an inner class, this finish() ends the enclosing activity.
            finish();
        }
    }

    public void setLoadAdsFacebook(boolean isLoad) {

    }

    public void closeAdsInterstitialLevel(){

    }

    public void setGiftRewarded(){

    }

    public void closeAdsRewarded(){

    }

}
