package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's AdSize (the ad service is not part of this project): the smart banner
 * is as wide as the screen and 50 dp high.
 */
public class AdSize
{
    public static final AdSize SMART_BANNER = new AdSize();

    public int getWidthInPixels(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeightInPixels(Context context)
    {
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }
}
