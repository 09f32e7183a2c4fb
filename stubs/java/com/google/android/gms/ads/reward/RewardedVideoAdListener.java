package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ad SDK's RewardedVideoAdListener (the ad service is not part of this project).
 */
public interface RewardedVideoAdListener
{
    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
