package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.function.IntConsumer;

/**
 * Stand-in for the ad SDK's MobileAds (the ad service is not part of this project): one shared
 * rewarded video for the activity, and the answer to every load.
 */
public class MobileAds
{
    private static RewardedVideoAd sRewardedVideoAd;

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context)
    {
        if (sRewardedVideoAd == null || sRewardedVideoAd.getContext() != context)
            sRewardedVideoAd = new RewardedVideoAd(context);
        return sRewardedVideoAd;
    }

    /**
     * A load answers later on the main looper: loaded while the device has a connected network,
     * else a network error.
     */
    public static void answerLoad(Context context, Runnable onLoaded, IntConsumer onFailed)
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (connected)
                onLoaded.run();
            else
                onFailed.accept(AdRequest.ERROR_CODE_NETWORK_ERROR);
        });
    }
}
