package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for the ad SDK's rewarded video (the ad service is not part of this project). Showing a
 * loaded video plays it through to a reward of 1 and a close, reported to the listener set last.
 */
public class RewardedVideoAd
{
    private final Context mContext;
    private RewardedVideoAdListener mListener;
    private boolean mLoaded = false;

    public RewardedVideoAd(Context context)
    {
        mContext = context;
    }

    public Context getContext()
    {
        return mContext;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request)
    {
        MobileAds.answerLoad(mContext, () ->
        {
            if (mListener == null)
                return;
            mLoaded = true;
            mListener.onRewardedVideoAdLoaded();
        }, errorCode -> {
            if (mListener != null)
                mListener.onRewardedVideoAdFailedToLoad(errorCode);
        });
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
        new Handler(Looper.getMainLooper()).post(() ->
        {
            mListener.onRewardedVideoAdOpened();
            mListener.onRewardedVideoStarted();
            mListener.onRewardedVideoCompleted();
            mListener.onRewarded(() -> 1);
            mListener.onRewardedVideoAdClosed();
        });
    }

    /** Drops the listener and the loaded video; a load still pending then reports to no one. */
    public void destroy(Context context)
    {
        mListener = null;
        mLoaded = false;
    }

    public void resume(Context context)
    {
    }

    public void pause(Context context)
    {
    }
}
