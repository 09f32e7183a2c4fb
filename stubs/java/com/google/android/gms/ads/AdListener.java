package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdListener (the ad service is not part of this project): the
 * callbacks that AdMob overrides.
 */
public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdClosed()
    {
    }
}
