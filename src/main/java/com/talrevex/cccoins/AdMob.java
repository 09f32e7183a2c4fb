/*
 * Wraps the Mobile Ads SDK for native code: one bottom banner shown in its own non-modal dialog
 * window, one interstitial, and rewarded videos kept per integer index. Each create method builds
 * an ad, attaches a listener and starts a load. Listeners show the ad once it loads if auto-show
 * was asked, and reload interstitials and rewarded videos after they close. Display and readiness
 * calls run their work through mHandler, and the two readiness checks block their caller until
 * that posted check has finished. Rewards and closes reach native code through
 * JNIonRewardVideoClose, and the activity's pause, resume and destroy must be passed on to the
 * matching methods here.
 */
package com.talrevex.cccoins;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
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

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdMob
{
    /**
     * This translucent theme with no title bar makes the banner dialog show only the ad strip over
     * the activity.
     */
    private static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
    /**
     * onAdLoaded sizes the dialog window from this size.
     */
    private static final AdSize BANNER_TYPE = AdSize.SMART_BANNER;
    /**
     * This id is added as a test device on every ad request built in this class.
     */
    private static final String TEST_DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private final Activity mActivity;
    private AdView mAdView;
    /**
     * createBanner stores the id here, but it is not read back afterwards.
     */
    private String mAdViewId;
    /**
     * This is set only in the banner's first onAdLoaded, so it can stay null while mAdView exists;
     * display and lifecycle code checks it.
     */
    private Dialog mDialog;
    private InterstitialAd mInterstitial;
    private String mAdInterstitialId;
    /**
     * The no-argument Handler binds to the looper of the thread that runs the constructor. Every
     * display action and readiness check is posted through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Each MyVideoAdListener adds itself here in its constructor. A later createRewardVideo with
     * the same index replaces the earlier entry.
     */
    private Map<Integer, MyVideoAdListener> mAdRewardVideoListenerMap = new ConcurrentHashMap<Integer, MyVideoAdListener>();

    public AdMob(Activity activity, String appId)
    {
        // Native setup runs before the activity is stored.
        JNIInit();
        
        mActivity = activity;
    }
    
    /**
     * A null or empty id does nothing. Otherwise any earlier banner is torn down first, so only
     * one AdView exists at a time.
     */
    public void createBanner(String adId, boolean autoShow)
    {
        if (adId == null || adId.isEmpty())
            return;

            // The dialog is dismissed before the AdView it holds is destroyed.
            if (mDialog != null)
            {
                mDialog.dismiss();
                mDialog = null;
            }
            if (mAdView != null)
            {
                mAdView.destroy();
                mAdView = null;
            }
            
            // Create the adView.
            mAdViewId = adId;
            mAdView = new AdView(mActivity);
            mAdView.setAdUnitId(mAdViewId);
            mAdView.setAdSize(BANNER_TYPE);
        
            // The listener captures this call's autoShow, so the flag also applies to later
            // refresh loads of the same AdView.
            mAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    // An auto-refresh loads again into the AdView that already sits in mDialog.
                    if (mDialog != null)
                    {
                        if (autoShow == true)
                            displayBanner(true);
                        return;
                    }
                    // On the first load only, the AdView is wrapped in a LinearLayout inside a
                    // black FrameLayout, and the dialog is built around it.
                    LinearLayout linLayout = new LinearLayout(mActivity);
                    linLayout.addView(mAdView);
                    FrameLayout frmLayout = new FrameLayout(mActivity);
                    frmLayout.addView(linLayout);
                    frmLayout.setBackgroundColor(Color.BLACK);

                    mDialog = new Dialog(mActivity, DEFAULT_THEME);
                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                    params.x = 0;
                    params.y = 0;   
                    // The window sits at the bottom centre and is exactly the ad's size in pixels.
                    // For example, an ad of 320 by 50 dp on a screen with density 2.0 gives a 640
                    // by 100 pixel window.
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    params.width = mAdView.getAdSize().getWidthInPixels(mActivity);
                    params.height = mAdView.getAdSize().getHeightInPixels(mActivity);
                    mDialog.getWindow().setAttributes(params);
                    System.out.println("AdView size=(" + params.width + "," + params.height + ")");
                    mDialog.addContentView(frmLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // NOT_TOUCH_MODAL passes touches outside the small window to the activity.
                    // NOT_FOCUSABLE leaves key input with the activity, and FULLSCREEN keeps the
                    // status bar hidden while the banner shows.
                    mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    if (autoShow == true)
                        displayBanner(true);
                }
                
                @Override
                public void onAdFailedToLoad(int errCode)
                {
                    // A failed load hides any banner already showing. The hide is posted, and it
                    // does nothing if the dialog has not been built yet.
                    displayBanner(false);
                    
                    System.out.println("AdView load failed, error=" + errCode);
                }
            });

            AdRequest adRequest = (new AdRequest.Builder()).addTestDevice(TEST_DEVICE_ID).build();


            mAdView.loadAd(adRequest); // Loads a new ad.
    }

    /**
     * A null or empty id does nothing. Each call builds a new InterstitialAd that replaces the
     * previous one in mInterstitial.
     */
    public void createInterstitial(String adId, boolean autoShow)
    {
        if (adId == null || adId.isEmpty())
            return;

            mAdInterstitialId = adId;
            mInterstitial = new InterstitialAd(mActivity);
            mInterstitial.setAdUnitId(mAdInterstitialId);
            mInterstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    // autoShow comes from the call that built this listener, and the reload after
                    // a close passes false.
                    if (autoShow == true)
                    {
                        mInterstitial.show();
                    }
                }
                @Override
                public void onAdFailedToLoad(int errCode)
                {
                }
                @Override
                public void onAdClosed()
                {
                    // mAdInterstitialId is read when the ad closes, so the next ad is preloaded
                    // from the latest id and is not shown until displayInterstitial.
                    createInterstitial(mAdInterstitialId, false);
                }
            });
        
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build();

            mInterstitial.loadAd(adRequest); // Loads a new ad.
    }

    public void createRewardVideo(int videoIndex, String adId, boolean autoShow)
    {
        if (adId == null || adId.isEmpty())
            return;

        // The SDK returns one shared rewarded-video instance, so every index holds the same
        // object. Setting the listener here points callbacks at the most recently created index
        // until displayRewardVideo points them back.
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(mActivity);
        MyVideoAdListener listener = new MyVideoAdListener(videoIndex, adId, ad, autoShow);
        ad.setRewardedVideoAdListener(listener);
        
        AdRequest adRequest = (new AdRequest.Builder()).addTestDevice(TEST_DEVICE_ID).build();
        ad.loadAd(adId, adRequest);
    }

    /**
     * Both branches only post. The work runs later on mHandler's thread and does nothing while the
     * banner or its dialog is missing, for example before the first load.
     */
    public void displayBanner(boolean show)
    {
        if (show == true)
            mHandler.post(new Runnable() {
                public void run() {
                    if (mAdView == null || mDialog == null)
                        return;

                    mAdView.setVisibility(View.VISIBLE);
                    mDialog.show();
                }
            });
        else
            mHandler.post(new Runnable() {
                public void run() {
                    if (mAdView == null || mDialog == null)
                        return;

                    mAdView.setVisibility(View.INVISIBLE);
                    mDialog.dismiss();
                }
            });
    }

    /**
     * This returns at once until createInterstitial has stored an id. An ad that is still loading
     * is skipped, not queued to show later.
     */
    public void displayInterstitial()
    {
        if (mAdInterstitialId == null || mAdInterstitialId.isEmpty())
            return;

        mHandler.post(new Runnable() {
            public void run() {
                if (mInterstitial != null && mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
            }
        });
    }
    
    /**
     * The check is posted to mHandler's thread, and this thread waits on the runnable until
     * bFinished is set. With bRedownload, an ad that is not loaded starts a new load without
     * auto-show, and the call still returns false.
     */
    public boolean isInterstitialReady(boolean bRedownload)
    {
        class CheckRunnable implements Runnable
        {
            public boolean bReady = false;
            boolean bFinished = false;
            public void run() {
                if (mInterstitial != null && mInterstitial.isLoaded())
                    bReady = true;
                else
                {
                    if (bRedownload)
                        createInterstitial(mAdInterstitialId, false);
                    bReady = false;
                }
                
                // wake up blocked main thread
                synchronized (this)
                {
                    bFinished = true;
                    notifyAll();
                }
            }
        };
        
        CheckRunnable r = new CheckRunnable();
        
        // start runnable on UI thread
        mHandler.post(r);
        
        synchronized (r)
        {
            try
            {
                // The loop guards against spurious wakeups. An interrupt ends the wait early, and
                // the method then returns whatever bReady holds at that moment.
                while (r.bFinished == false)
                    r.wait();
            } 
            catch (InterruptedException e) {
            }
        }
        
        return r.bReady;
    }
    
    /**
     * An unknown index does nothing. The listener is set again before show because the shared
     * instance may be pointing at a later index's listener, which would misreport the index in
     * rewards.
     */
    public void displayRewardVideo(int videoIndex)
    {
        MyVideoAdListener listener = mAdRewardVideoListenerMap.get(videoIndex);
        if (listener != null)
        {
            // The ad is captured when the runnable is posted. After a failed load or a close it is
            // null, and the posted check skips it.
            final RewardedVideoAd ad = listener.mRewardedVideoAd;
            mHandler.post(new Runnable() {
                public void run()
                {
                    if (ad != null && ad.isLoaded())
                    {
                        ad.setRewardedVideoAdListener(listener);
                        ad.show();
                    }
                }
            });
        }
    }

    /**
     * This uses the same blocking check as isInterstitialReady, but for one index. An unknown
     * index returns false without posting anything.
     */
    public boolean isRewardVideoReady(int videoIndex, boolean bRedownload)
    {
        MyVideoAdListener listener = mAdRewardVideoListenerMap.get(videoIndex);
        if (listener != null)
        {
            class CheckRunnable implements Runnable
            {
                public boolean bReady = false;
                boolean bFinished = false;
                public void run() {
                    if (listener.mRewardedVideoAd != null && listener.mRewardedVideoAd.isLoaded())
                        bReady = true;
                    else
                    {
                        if (bRedownload)
                            createRewardVideo(listener.mVideoIndex, listener.mAdUnitId, false);
                        bReady = false;
                    }
                    
                    // wake up blocked main thread
                    synchronized (this)
                    {
                        bFinished = true;
                        notifyAll();
                    }
                }
            };
            
            CheckRunnable r = new CheckRunnable();
            
            // start runnable on UI thread
            mHandler.post(r);
            
            synchronized (r)
            {
                try
                {
                    while (r.bFinished == false)
                        r.wait();
                } 
                catch (InterruptedException e) {
                }
            }
            
            return r.bReady;
        }
        else
        {
            return false;
        }
    }
   
    /**
     * After this, display and readiness calls for any index find no listener and do nothing or
     * return false.
     */
    public void onDestroy()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mAdView != null)
        {
            mAdView.destroy();
            mAdView = null;
        }
        mInterstitial = null;
        // The rewarded-video instance is destroyed through the SDK's shared accessor, not through
        // any listener's reference.
        MobileAds.getRewardedVideoAdInstance(mActivity).destroy(mActivity);
        mAdRewardVideoListenerMap.clear();
    }

    public void onResume()
    {
        if (mAdView != null)
            mAdView.resume();

        // Entries whose load failed or whose video has closed hold a null ad and are skipped.
        for (MyVideoAdListener listener : mAdRewardVideoListenerMap.values())
        {
            if (listener.mRewardedVideoAd != null)
                listener.mRewardedVideoAd.resume(mActivity);
        }
    }

    public void onPause()
    {
        if (mAdView != null)
            mAdView.pause();

        for (MyVideoAdListener listener : mAdRewardVideoListenerMap.values())
        {
            if (listener.mRewardedVideoAd != null)
                listener.mRewardedVideoAd.pause(mActivity);
        }
    }

    private native void JNIInit();
    /**
     * This carries the reward amount and the video index from onRewarded, and is called with zero
     * and zero after every close.
     */
    private native void JNIonRewardVideoClose(int rewardAmount, int videoIndex);

    /**
     * This holds the state for one rewarded-video index: its ad unit id, its ad (set to null on a
     * failed load or a close) and its auto-show flag.
     */
    class MyVideoAdListener implements RewardedVideoAdListener
    {
        public int mVideoIndex;
        public String mAdUnitId;
        public RewardedVideoAd mRewardedVideoAd;
        public boolean mbAutoShow;
        
        MyVideoAdListener(int videoIndex, String adUnitId, RewardedVideoAd rewardedVideoAd, boolean bAutoShow) 
        {
            mVideoIndex = videoIndex;
            mAdUnitId = adUnitId;
            mRewardedVideoAd = rewardedVideoAd;
            mbAutoShow = bAutoShow;
            
            // Registration happens in the constructor, so building a listener is enough to make
            // its index visible to the display, readiness and lifecycle calls.
            mAdRewardVideoListenerMap.put(videoIndex, this);
        }
        
        public void onRewarded(RewardItem reward)
        {
            System.out.println("onRewarded! video index: " + mVideoIndex + " amount: " + reward.getAmount());
            
            JNIonRewardVideoClose(reward.getAmount(), mVideoIndex);
        }

        public void onRewardedVideoAdLeftApplication()
        {
            System.out.println("onRewardedVideoAdLeftApplication");
        }

        public void onRewardedVideoAdClosed()
        {
            System.out.println("onRewardedVideoAdClosed, video index:" + mVideoIndex);
            // The ad is cleared, then a new load starts for the same index without auto-show.
            // Native code is then told of the close with amount 0 and index 0, whichever video
            // closed.
            mRewardedVideoAd = null;
            createRewardVideo(mVideoIndex, mAdUnitId, false);
            JNIonRewardVideoClose(0, 0);
        }

        public void onRewardedVideoAdFailedToLoad(int errCode)
        {
            System.out.println("onRewardedVideoAdFailedToLoad, video index:" + mVideoIndex);
            // A null ad makes isRewardVideoReady report false, and reload if asked, and makes
            // displayRewardVideo skip.
            mRewardedVideoAd = null;
        }

        public void onRewardedVideoAdLoaded()
        {
            System.out.println("onRewardedVideoAdLoaded, video index:" + mVideoIndex);
            // mbAutoShow is false for every reload started by a close or a readiness check.
            if (mbAutoShow)
            {
                mRewardedVideoAd.show();
            }
        }

        public void onRewardedVideoAdOpened()
        {
            System.out.println("onRewardedVideoAdOpened, video index:" + mVideoIndex);
        }

        public void onRewardedVideoStarted()
        {
            System.out.println("onRewardedVideoStarted, video index:" + mVideoIndex);
        }

        public void onRewardedVideoCompleted()
        {
            System.out.println("onRewardedVideoCompleted");
        }
    }

}
