package com.talrevex.cccoins;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrevex.common.WebViewDialog;
import com.talrevex.common.WebViewDialogProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogProxyTest
{
	private MainActivity mActivity;
	private WebViewDialogProxy mProxy;

	@Before
	public void setUp()
	{
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mProxy = mActivity.mWebViewDialogProxy;
	}

	private WebViewDialog showDialog(String url)
	{
		mProxy.show(url, true);
		shadowOf(getMainLooper()).idle();
		return (WebViewDialog)ShadowDialog.getLatestDialog();
	}

	private View find(View view, Class<?> type)
	{
		if (type.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				View found = find(((ViewGroup)view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private WebView webView(WebViewDialog dialog)
	{
		return (WebView)find(dialog.getWindow().getDecorView(), WebView.class);
	}

	@Test
	public void showLoadsThePageAndTellsNativeCodeWhenItHasLoaded()
	{
		WebViewDialog dialog = showDialog("https://example.com/news");
		assertTrue(dialog.isShowing());
		WebView webView = webView(dialog);
		assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
		TextView loading = (TextView)find(dialog.getWindow().getDecorView(), TextView.class);
		assertEquals(mActivity.getString(R.string.loading), loading.getText().toString());
		assertEquals(View.VISIBLE, loading.getVisibility());

		NativeOutput output = new NativeOutput();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://player:token@example.com/news");
		String lines = output.close();
		assertEquals(View.GONE, loading.getVisibility());
		assertTrue(lines, lines.contains("native: WebViewDialogProxy.JNIFinishLoadingURL(https://player:token@example.com/news, player:token)"));
	}

	@Test
	public void aLinkLoadsOnlyWhereItIsAllowed()
	{
		WebViewDialog dialog = showDialog("https://example.com/");
		WebView webView = webView(dialog);
		NativeOutput output = new NativeOutput();
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
		String lines = output.close();
		assertTrue(lines, lines.contains("native: WebViewDialogProxy.JNIisAllowLoadingURL(https://example.com/next)"));

		dialog.setOnUrlLoadingListener((view, url) -> false);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
	}

	@Test
	public void showHTMLStringShowsTheHtml()
	{
		mProxy.showHTMLString("<p>Hello</p>", false);
		shadowOf(getMainLooper()).idle();
		WebViewDialog dialog = (WebViewDialog)ShadowDialog.getLatestDialog();
		assertEquals("<p>Hello</p>", shadowOf(webView(dialog)).getLastLoadDataWithBaseURL().data);
		int flags = dialog.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0);
	}

	@Test
	public void boundsPositionAndHide()
	{
		WebViewDialog dialog = showDialog("https://example.com/");
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
		assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		mProxy.setBounds(10, 20, 300, 400);
		mProxy.setPosition(30, 40);
		shadowOf(getMainLooper()).idle();
		params = dialog.getWindow().getAttributes();
		assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
		assertEquals(30, params.x);
		assertEquals(40, params.y);
		assertEquals(300, params.width);
		assertEquals(400, params.height);

		// A second show replaces the dialog, and hide closes the one showing.
		WebViewDialog second = showDialog("https://example.com/two");
		assertFalse(dialog.isShowing());
		mProxy.hide();
		shadowOf(getMainLooper()).idle();
		assertFalse(second.isShowing());
		assertFalse(mProxy.canGoBack());
	}

	@Test
	public void backGoesToThePreviousPage()
	{
		WebView webView = webView(showDialog("https://example.com/one"));
		assertFalse(mProxy.canGoBack());
		// The page follows a link: the WebView's history holds both pages.
		shadowOf(webView).pushEntryToHistory("https://example.com/one");
		shadowOf(webView).pushEntryToHistory("https://example.com/two");
		assertTrue(mProxy.canGoBack());
		mProxy.goBack();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(mProxy.canGoBack());
	}

	@Test
	public void aPickedFileReachesThePageOnceAndACancelGivesNull()
	{
		WebView webView = webView(showDialog("https://example.com/upload"));
		Uri[][] received = new Uri[2][];
		int[] calls = { 0 };
		ValueCallback<Uri[]> callback = value -> received[calls[0]++] = value;
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams()
		{
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
		};

		Uri picked = Uri.parse("content://media/picture/1");
		assertTrue(webView.getWebChromeClient().onShowFileChooser(webView, callback, params));
		ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(getMainLooper()).idle();
		assertArrayEquals(new Uri[] { picked }, received[0]);
		shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(getMainLooper()).idle();
		assertEquals(1, calls[0]);

		webView.getWebChromeClient().onShowFileChooser(webView, callback, params);
		chooser = shadowOf(mActivity).getNextStartedActivityForResult();
		shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		shadowOf(getMainLooper()).idle();
		assertEquals(2, calls[0]);
		assertNull(received[1]);
	}

	@Test
	public void browserAndVideoOpenTheirPages()
	{
		mProxy.openInBrowser("https://example.com/help");
		Intent browser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.com/help"), browser.getData());

		assertTrue(mProxy.playYouTubeVideo("abc123"));
		assertEquals(Uri.parse("https://www.youtube.com/watch?v=abc123"), shadowOf(mActivity).getNextStartedActivity().getData());
	}
}
