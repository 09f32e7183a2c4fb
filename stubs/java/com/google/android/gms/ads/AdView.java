package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view (the ad service is not part of this project). It shows
 * no ad content; a load answers as MobileAds.answerLoad says.
 */
public class AdView extends View
{
    private AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdSize(AdSize adSize)
    {
        mAdSize = adSize;
    }

    public AdSize getAdSize()
    {
        return mAdSize;
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        MobileAds.answerLoad(getContext(), () -> mAdListener.onAdLoaded(), errorCode -> mAdListener.onAdFailedToLoad(errorCode));
    }

    public void destroy()
    {
    }

    public void pause()
    {
    }

    public void resume()
    {
    }
}
