package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ad SDK's RewardItem (the ad service is not part of this project).
 */
public interface RewardItem
{
    int getAmount();
}
