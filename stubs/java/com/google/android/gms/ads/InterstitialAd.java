package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's interstitial (the ad service is not part of this project). It is
 * loaded from a successful load until it is shown; showing it reports that the user closed it.
 */
public class InterstitialAd
{
    private final Context mContext;
    private AdListener mAdListener;
    private boolean mLoaded = false;

    public InterstitialAd(Context context)
    {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        MobileAds.answerLoad(mContext, () ->
        {
            mLoaded = true;
            mAdListener.onAdLoaded();
        }, errorCode -> mAdListener.onAdFailedToLoad(errorCode));
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void show()
    {
        if (!mLoaded)
            return;
        mLoaded = false;
        new Handler(Looper.getMainLooper()).post(() -> mAdListener.onAdClosed());
    }
}
