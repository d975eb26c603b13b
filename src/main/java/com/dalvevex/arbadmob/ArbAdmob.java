/*
 * Runs AdMob banner, interstitial and rewarded video ads for one ArbBaseAdsActivity and reports
 * load, close and reward events back to that activity. startAdmob builds a banner inside a
 * caller's LinearLayout. The interstitial and rewarded start methods create their ads, load them
 * on the UI thread and load again after a close when the flags allow. adsClose and onBackPressed
 * either show an interstitial and finish once it is dismissed, or go straight to the
 * OnSuperFinishAds or OnBackPressed callback the activity registered. resume, pause and destroy
 * are meant to follow the activity lifecycle.
 */
package com.dalvevex.arbadmob;

import android.os.Looper;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalvevex.arbactivity.ArbBaseAdsActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbAdmob
{
    /**
     * Hosts the ad views and receives the banner-height, interstitial-close, rewarded-close and
     * gift callbacks.
     */
    public ArbBaseAdsActivity act;
    public static final String adsID = "ca-app-pub-3940256099942544/6300978111";
    public static final String adsInterstitialID = "ca-app-pub-3940256099942544/1033173712";
    public static final String adsRewardedID = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Set when the first load of a banner built by startAdmob is handled, so the container is
     * shown only once. Each startAdmob resets it; reloadBanner leaves it set.
     */
    private boolean isLoadedBanner = false;
    /**
     * True after startAdmobRewarded accepts a non-empty ID. While it is false, isLoadRewarded and
     * showAdmobRewarded do nothing.
     */
    private boolean isRewardedAds = false;
    /**
     * When true, a dismissed interstitial requests the next one at once.
     */
    private boolean isReloadInterstitial = false;
    /**
     * Selects close and back behaviour: true shows an interstitial before finishing, false
     * finishes or goes back at once.
     */
    private boolean isCloseInterstitial = false;
    /**
     * Set once an interstitial has been configured; while false, showAdmobInterstitial takes the
     * close path.
     */
    private boolean isAdsInterstitial = false;
    /**
     * Set by the rewarded load callback and cleared at the start of each load, so an ad from
     * before a reload is never reported ready.
     */
    private boolean isLoadedRewarded = false;
    private InterstitialAd interstitialAd;
    public AdView adViewBanner;
    private RewardedVideoAd rewardedAd;
    /**
     * Copied from the host activity when it creates this object. When false, a loaded banner
     * leaves its container's visibility unchanged.
     */
    public boolean isViewAdsStart = true;
    /**
     * Registered by the host activity. Each callback runs only if it is non-null, and exceptions
     * it throws are swallowed without logging.
     */
    public OnBackPressed mOnBackPressed;
    public OnSuperFinishAds mOnSuperFinishAds;

    public interface OnBackPressed
    {
        void onBackPressed();
    }

    public interface OnSuperFinishAds
    {
        void onSuperFinishAds();
    }

    public ArbAdmob(ArbBaseAdsActivity activity)
    {
        act = activity;
    }

    /**
     * Looks up the container by view id in act and delegates. A missing id gives null, which the
     * delegate ignores; a view that is not a LinearLayout throws and is logged.
     */
    public void startAdmob(String adsUnitID, final int layoutADSID, boolean isSmartBanner)
    {
        try
        {
            LinearLayout layoutADS = (LinearLayout)act.findViewById(layoutADSID);

            startAdmob(adsUnitID, layoutADS, isSmartBanner);
        }
        catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
    }

    /**
     * Builds a new AdView on every call, so a second call adds another banner to the layout and
     * replaces adViewBanner. An empty ID or a null layout returns before anything is created.
     */
    public void startAdmob(String adsUnitID, final LinearLayout layoutADS, boolean isSmartBanner)
    {
        try
        {
            if (adsUnitID.equals("")) return;
            if (layoutADS == null) return;

            ArbGlobal.addMes("loadAdmobBanner: " + adsUnitID);

            adViewBanner = new AdView(act);
            
            if(isSmartBanner) adViewBanner.setAdSize(AdSize.SMART_BANNER);
            else adViewBanner.setAdSize(AdSize.BANNER);
            
            adViewBanner.setAdUnitId(adsUnitID);

            // Reset so the load callback below shows the container for this new banner.
            isLoadedBanner = false;

            // The view is attached before the request is sent, but the container becomes visible
            // only once an ad arrives.
            layoutADS.addView(adViewBanner);

            adViewBanner.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    try
                    {
                        ArbGlobal.addMes("Ad loaded. Admob Banner!");

                        startAdmobVisibility(layoutADS);

                        // A successful load reports true; the layout listener below reports false
                        // on each layout pass, including passes before any ad has loaded.
                        act.settingHeightBanner(true);
                    }
                    catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
                }
            });

            // Fires on every layout pass of the banner's view tree and is never removed, so
            // settingHeightBanner(false) is called repeatedly.
            adViewBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    try
                    {
                        act.settingHeightBanner(false);
                    }
                    catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();

            adViewBanner.loadAd(adRequest);
        }
        catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
    }

    /**
     * Sends a new request to the banner startAdmob already built and does nothing before then. The
     * container is not shown again, because isLoadedBanner is still set.
     */
    public void reloadBanner()
    {
        try
        {
            if (adViewBanner == null) return;
            
            AdRequest adRequest = new AdRequest.Builder().build();

            adViewBanner.loadAd(adRequest);
        }
        catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
    }

    /**
     * Shows the container at most once per startAdmob call and never hides it. With isViewAdsStart
     * false the flag is still set, so later loads change nothing.
     */
    public void startAdmobVisibility(LinearLayout layoutADS)
    {
        try
        {
            if (isLoadedBanner) return;

            isLoadedBanner = true;

            if (isViewAdsStart) layoutADS.setVisibility(LinearLayout.VISIBLE);
        }
        catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
    }

    /**
     * Defaults close mode to off, so close and back do not show an interstitial.
     */
    public void startAdmobInterstitial(String adsUnitID, boolean reloadInterstitial)
    {
       startAdmobInterstitial(adsUnitID, reloadInterstitial, false);
    }

    /**
     * An empty ID returns before any flag changes, so earlier interstitial settings stay in place.
     * Otherwise it replaces interstitialAd with a new instance and starts the first load.
     */
    public void startAdmobInterstitial(final String adsUnitID, final boolean reloadInterstitial, boolean closeInterstitial)
    {
        if (adsUnitID.equals("")) return;

        try
        {
            ArbGlobal.addMes("loadAdmobInterstitial: " + adsUnitID);

            isCloseInterstitial = closeInterstitial;

            isAdsInterstitial = true;

            isReloadInterstitial = reloadInterstitial;

            interstitialAd = new InterstitialAd(act);

            interstitialAd.setAdUnitId(adsUnitID);

            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    ArbGlobal.addMes("Ad loaded. Admob Interstitial!");
                }

                // Nothing retries here. A later show attempt on the main thread sees isLoaded
                // false and falls through to the close path.
                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                }

                // The order matters: closeAdsInterstitial finishes the activity first when close
                // mode is on, then the activity is told the ad closed, and then the next ad is
                // requested if reloading is on.
                @Override
                public void onAdClosed()
                {
                    closeAdsInterstitial();

                    act.closeAdsInterstitialLevel();

                    if (isReloadInterstitial) loadInterstitial();
                }
            });

            loadInterstitial();
        }
        catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
    }

    /**
     * Sets a listener on the SDK's rewarded instance for act and starts the first load. An empty
     * ID returns without setting isRewardedAds.
     */
    public void startAdmobRewarded(final String adsRewardedID)
    {
        if (adsRewardedID.equals("")) return;

        try
        {
            ArbGlobal.addMes("loadAdmobRewarded: " + adsRewardedID);

            isRewardedAds = true;

            rewardedAd = MobileAds.getRewardedVideoAdInstance(act);

            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
            {
                @Override
                public void onRewardedVideoAdLoaded()
                {
                    isLoadedRewarded = true;
                }

                @Override
                public void onRewardedVideoAdOpened()
                {

                }

                @Override
                public void onRewardedVideoStarted()
                {

                }

                // After dismissal the activity is notified and another ad is requested with the
                // same ID, so the next show can find one ready.
                @Override
                public void onRewardedVideoAdClosed()
                {
                    try
                    {
                        act.closeAdsRewarded();

                        loadRewarded(adsRewardedID);
                    }
                    catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
                }

                @Override
                public void onRewarded(RewardItem rewardItem)
                {
                }

                @Override
                public void onRewardedVideoAdLeftApplication()
                {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i)
                {

                }

                // The gift is granted when the video completes; onRewarded above is left empty.
                @Override
                public void onRewardedVideoCompleted()
                {
                    act.setGiftRewarded();
                }
            });

            loadRewarded(adsRewardedID);
        }
        catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
    }

    /**
     * Close-button path. In close mode it tries an interstitial, and finishing waits for
     * onAdClosed, or happens at once if no ad is ready. Otherwise it finishes directly.
     */
    public void adsClose()
    {
        if (isCloseInterstitial) showAdmobThread();
        else setSuperFinishAds();
    }

    /**
     * Hides only the banner view; its container and its loading are left as they are.
     */
    public void setHideAds()
    {
        try
        {
            if (adViewBanner != null) adViewBanner.setVisibility(AdView.GONE);
        }
        catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
    }

    /**
     * Finishes the activity only in close mode. In normal mode a dismissed interstitial leaves the
     * activity running.
     */
    public void closeAdsInterstitial()
    {
        if (isCloseInterstitial) setSuperFinishAds();
    }

    /**
     * In close mode, back shows an interstitial and then finishes the activity, or finishes at
     * once if no ad is ready, instead of running the normal back action.
     */
    public void onBackPressed()
    {
        if(isCloseInterstitial) showAdmobThread();
        else setBackPressed();
    }

    /**
     * Runs the request on the UI thread whatever thread calls it, and reads interstitialAd when
     * the runnable executes.
     */
    private void loadInterstitial()
    {
        act.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    interstitialAd.loadAd(adRequest);
                }
                catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
            }
        });
    }

    /**
     * Clears isLoadedRewarded before the request, so isLoadRewarded reports false until
     * onRewardedVideoAdLoaded fires for this load.
     */
    private void loadRewarded(final String adsRewardedID)
    {
        act.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    isLoadedRewarded = false;

                    rewardedAd.loadAd(adsRewardedID, new AdRequest.Builder().build());
                }
                catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
            }
        });
    }

    /**
     * Off the main looper it returns true whenever an interstitial exists, without asking the SDK,
     * and the show that follows is posted to the UI thread. On the main thread it returns the
     * SDK's isLoaded.
     */
    private boolean isLoadInterstitial()
    {
        try
        {
            if (interstitialAd == null) return false;

            if (Looper.myLooper() != Looper.getMainLooper()) return true;

            return interstitialAd.isLoaded();
        }
        catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }

        return false;
    }

    /**
     * Returns true when a show was posted. Both failure branches run closeAdsInterstitial, so in
     * close mode the activity finishes instead of waiting.
     */
    private boolean showAdmobInterstitial()
    {
        if (!isAdsInterstitial)
        {
            closeAdsInterstitial();

            return false;
        }

        if (isLoadInterstitial())
        {
            act.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        interstitialAd.show();
                    }
                    catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
                }
            });

            return true;
        }
        else closeAdsInterstitial();

        return false;
    }

    /**
     * Example: close mode is on, the load failed, and this is called on the UI thread. isLoaded is
     * false, so closeAdsInterstitial finishes the activity with no ad shown.
     */
    public void showAdmobThread()
    {
        if (!isLoadInterstitial())
        {
            closeAdsInterstitial();

            return;
        }

        if (isAdsInterstitial) showAdmobInterstitial();
    }

    /**
     * Needs startAdmobRewarded to have run and a load callback since the last load. Off the main
     * looper those flags alone decide; on the main looper the SDK is asked as well.
     */
    public boolean isLoadRewarded()
    {
        try
        {
            if (!isRewardedAds) return false;
            if (!isLoadedRewarded) return false;

            if (Looper.myLooper() != Looper.getMainLooper()) return true;

            return rewardedAd.isLoaded();
        }
        catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }

        return false;
    }

    /**
     * Returns true when a show was posted. Unlike the interstitial path, nothing else happens when
     * no ad is ready.
     */
    public boolean showAdmobRewarded()
    {
        if (!isRewardedAds) return false;

        if (isLoadRewarded())
        {
            act.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        rewardedAd.show();
                    }
                    catch (Exception ex) { ArbGlobal.addError("ArbAdmob", ex); }
                }
            });

            return true;
        }

        return false;
    }

    public void startBackPressed(OnBackPressed listener)
    {
        mOnBackPressed = listener;
    }

    /**
     * Runs the activity's normal back action through the registered callback.
     */
    public void setBackPressed()
    {
        try
        {
            if (mOnBackPressed != null) mOnBackPressed.onBackPressed();
        }
        catch (Exception ex) { }
    }

    public void startSuperFinishAds(OnSuperFinishAds listener)
    {
        mOnSuperFinishAds = listener;
    }

    /**
     * Ends the activity through the registered callback; with none registered, the close paths
     * above leave the activity open.
     */
    public void setSuperFinishAds()
    {
        try
        {
            if (mOnSuperFinishAds != null) mOnSuperFinishAds.onSuperFinishAds();
        }
        catch (Exception ex) { }
    }

    public void resume()
    {
        if (adViewBanner != null) adViewBanner.resume();
    }

    public void pause()
    {
        if (adViewBanner != null) adViewBanner.pause();
    }

    /**
     * Releases the banner and the rewarded instance, passing act as the context for the rewarded
     * instance.
     */
    public void destroy()
    {
        if (adViewBanner != null) adViewBanner.destroy();
        if (rewardedAd != null) rewardedAd.destroy(act);
    }
}
