package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdRequest (the ad service is not part of this project). A request
 * carries nothing: the stand-in serves no ad content.
 */
public class AdRequest
{
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder
    {
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
