package com.talrevex.cccoins;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest
{
    private ActivityController<MainActivity> mController;
    private AdMob mAdMob;

    @Before
    public void setUp()
    {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mAdMob = mController.get().mAdMob;
    }

    /**
     * The ready checks block until the main looper has run them: call them on another thread
     * while this one runs the main looper.
     */
    private boolean callWhileIdling(Callable<Boolean> call) throws Exception
    {
        FutureTask<Boolean> task = new FutureTask<Boolean>(call);
        new Thread(task).start();
        while (!task.isDone())
            shadowOf(getMainLooper()).idle();
        return task.get();
    }

    private void goOffline()
    {
        ConnectivityManager manager = (ConnectivityManager)mController.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void bannerShowsAtTheBottomOnceLoadedAndHides() throws Exception
    {
        mAdMob.createBanner("banner", true);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, dialog.getWindow().getAttributes().gravity);

        // The banner refreshes: the new ad loads into the same AdView and dialog.
        Field field = AdMob.class.getDeclaredField("mAdView");
        field.setAccessible(true);
        ((AdView)field.get(mAdMob)).loadAd(new AdRequest.Builder().build());
        shadowOf(getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());

        mAdMob.displayBanner(false);
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bannerWithAnEmptyIdOrOfflineShowsNothing()
    {
        mAdMob.createBanner("", true);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        goOffline();
        mAdMob.createBanner("banner", true);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialIsShownAndLoadedAgainAfterItCloses() throws Exception
    {
        mAdMob.createInterstitial("interstitial", false);
        assertTrue(callWhileIdling(() -> mAdMob.isInterstitialReady(false)));
        Field field = AdMob.class.getDeclaredField("mInterstitial");
        field.setAccessible(true);
        InterstitialAd shown = (InterstitialAd)field.get(mAdMob);

        mAdMob.displayInterstitial();
        shadowOf(getMainLooper()).idle();
        assertFalse(shown.isLoaded());
        assertTrue(callWhileIdling(() -> mAdMob.isInterstitialReady(false)));
    }

    @Test
    public void rewardReachesNativeCodeWithItsIndex() throws Exception
    {
        mAdMob.createRewardVideo(1, "video", false);
        assertTrue(callWhileIdling(() -> mAdMob.isRewardVideoReady(1, false)));
        assertFalse(mAdMob.isRewardVideoReady(2, false));

        NativeOutput output = new NativeOutput();
        mAdMob.displayRewardVideo(1);
        shadowOf(getMainLooper()).idle();
        String lines = output.close();
        int reward = lines.indexOf("native: AdMob.JNIonRewardVideoClose(1, 1)");
        assertTrue(lines, reward >= 0);
        assertTrue(lines, lines.indexOf("native: AdMob.JNIonRewardVideoClose(0, 0)") > reward);
        assertTrue(callWhileIdling(() -> mAdMob.isRewardVideoReady(1, false)));
    }

    @Test
    public void destroyRemovesTheBannerAndTheVideos() throws Exception
    {
        mAdMob.createBanner("banner", true);
        mAdMob.createRewardVideo(1, "video", false);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        mController.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        assertFalse(mAdMob.isRewardVideoReady(1, false));
    }
}
