package com.talrevex.cccoins;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startCreatesTheProxiesAndTakesThemThroughTheLifecycle()
    {
        NativeOutput output = new NativeOutput();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNotNull(activity.mAdMob);
        assertNotNull(activity.mAppNotifProxy);
        assertNotNull(activity.mWebViewDialogProxy);
        String lines = output.close();
        assertTrue(lines, lines.contains("native: AdMob.JNIInit()"));
        assertTrue(lines, lines.contains("native: AppNotifProxy.JNIInit()"));
        assertTrue(lines, lines.contains("native: WebViewDialogProxy.JNIInit()"));
        controller.pause().resume().pause().stop().destroy();
    }
}
