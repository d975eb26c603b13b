/*
 * Wraps an ArbAdmob helper inside an activity base class so subclasses can show banner,
 * interstitial and rewarded ads through short calls. The helper is created lazily by the first
 * start call and reused by later ones. Methods that only act on an existing helper do nothing
 * until a start call has run. Back presses, ad-close clicks and finishing go through the helper,
 * which calls back into the base activity when it is done, and lifecycle events are passed on so
 * it can pause, resume and release its ads.
 */
package com.dalvevex.arbadmob;

import android.view.View;
import android.widget.LinearLayout;

import com.dalvevex.arbactivity.ArbBaseActivity;

public class ArbLearnAdmob extends ArbBaseActivity
{
    public ArbAdmob arbAdmob;
    public boolean isViewAdsStart = true;

    public void createAdmob()
    {
        // Repeated start calls reuse the same helper and its registered callbacks instead of
        // building another.
        if (arbAdmob == null)
        {
            arbAdmob = new ArbAdmob(ArbLearnAdmob.this);
            // The flag is copied once at creation, so changing isViewAdsStart afterwards does not
            // reach an existing helper.
            arbAdmob.isViewAdsStart = isViewAdsStart;

            arbAdmob.startSuperFinishAds(new ArbAdmob.OnSuperFinishAds()
            {
                @Override
                public void onSuperFinishAds()
                {
                    ArbLearnAdmob.super.finish();
                }
            });

            arbAdmob.startBackPressed(new ArbAdmob.OnBackPressed()
            {
                @Override
                public void onBackPressed()
                {
                    // Calls the base activity's back handling directly, not this class's override,
                    // which would hand the press back to the helper again.
                    ArbLearnAdmob.super.onBackPressed();
                }
            });
        }
    }

    public void startAdmob(String adsUnitID, final int layoutADSID, boolean isSmartBanner)
    {
        try
        {
            createAdmob();

            // Any exception from creation or banner setup is caught and ignored here, unlike the
            // interstitial and rewarded starters, which let it propagate.
            arbAdmob.startAdmob(adsUnitID, layoutADSID, isSmartBanner);
        }
        catch (Exception ex) { }
    }

    public void startAdmob(String adsUnitID, final LinearLayout layoutADS, boolean isSmartBanner)
    {
        try
        {
            createAdmob();

            arbAdmob.startAdmob(adsUnitID, layoutADS, isSmartBanner);
        }
        catch (Exception ex) { }
    }

    public void startAdmobInterstitial(String adsUnitID, boolean reloadInterstitial)
    {
        startAdmobInterstitial(adsUnitID, reloadInterstitial, false);
    }

    public void startAdmobInterstitial(final String adsUnitID, final boolean reloadInterstitial, boolean closeInterstitial)
    {
        createAdmob();

        arbAdmob.startAdmobInterstitial(adsUnitID, reloadInterstitial, closeInterstitial);
    }

    public void startAdmobRewarded(final String unitID)
    {
        createAdmob();

        arbAdmob.startAdmobRewarded(unitID);
    }

    public class ads_close implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            clickCloseAds();
        }
    }

    public void clickCloseAds()
    {
        try
        {
            // Without a helper there is no ad to dismiss, so the click just finishes the activity.
            if (arbAdmob != null) arbAdmob.adsClose();
            else super.finish();
        }
        catch (Exception ex) { }
    }

    @Override
    public void setLoadAdsFacebook(boolean isLoad)
    {
        super.setLoadAdsFacebook(isLoad);

        try
        {
            // Ads are hidden only when isLoad is true, after the base class has handled the new
            // value.
            if ((arbAdmob != null) && (isLoad)) arbAdmob.setHideAds();
        }
        catch (Exception ex) { }
    }

    @Override
    public void onBackPressed()
    {
        if (arbAdmob != null) arbAdmob.onBackPressed();
        else super.onBackPressed();
    }

    public void showAdmobThread()
    {
        if (arbAdmob != null) arbAdmob.showAdmobThread();
    }

    public void showAdmobRewarded()
    {
        if (arbAdmob != null) arbAdmob.showAdmobRewarded();
    }

    public void reloadAdmobBanner()
    {
        if (arbAdmob != null) arbAdmob.reloadBanner();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            if (arbAdmob != null) arbAdmob.resume();
        }
        catch (Exception ex) { }
    }

    @Override
    public void onPause()
    {
        try
        {
            // The helper pauses before the base activity does, the reverse of onResume, where it
            // resumes after the base class.
            if (arbAdmob != null) arbAdmob.pause();
        }
        catch (Exception ex) { }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            if (arbAdmob != null) arbAdmob.destroy();
        }
        catch (Exception ex) { }

        super.onDestroy();
    }
}
