/*
 * Connects native code to a single Android web dialog. The constructor registers with native code
 * through JNIInit, and the public methods post work to a Handler, so the WebViewDialog is created,
 * moved, navigated and dismissed on the thread that built the proxy. The frame bounds are cached
 * in fields, so each new dialog opens at the last requested position and size. The two listeners
 * send URL-permission checks and load-finished events from the dialog back to native code.
 */
package com.talrevex.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

public class WebViewDialogProxy {
	private Activity 	mActivity;
	private WebViewDialog mWebDialog;
	/**
	 * Created with no Looper argument, so it is bound to the constructing thread's Looper, and
	 * every posted dialog change runs there.
	 */
	private Handler mHandler = new Handler();
	private String mLoadingText;
	private Drawable mCloseImage;
	private int frameLeft = 0;
	private int frameTop = 0;
	private int frameWidth = 0;
	private int frameHeight = 0;

	public WebViewDialogProxy(Activity activity, String loadingText, Drawable closeImage) {
		mActivity = activity;
		mLoadingText = loadingText;
		mCloseImage = closeImage;
		JNIInit();
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (mWebDialog != null) {
			mHandler.post(new Runnable(){
				public void run() {
					// The check is repeated because hide() may have cleared the dialog between
					// posting and running.
					if (mWebDialog != null)
					    mWebDialog.onActivityResult(requestCode, resultCode, data);
				}
			});
		}
	}
	
	public void show(final String iURL, final boolean bModal) {
		mHandler.post(new Runnable(){
			public void run()
			{
				// At most one dialog is held: any existing one is dismissed before its replacement
				// is created.
				if (mWebDialog != null)
					mWebDialog.dismiss();
				mWebDialog = new WebViewDialog(mActivity, iURL, bModal);
				mWebDialog.mLoadingText = mLoadingText;
				mWebDialog.mCloseDrawable = mCloseImage;
				mWebDialog.setBounds(frameLeft, frameTop, frameWidth, frameHeight);
				mWebDialog.setOnUrlLoadingListener(mUrlLoadingListener);
				mWebDialog.setOnUrlLoadedListener(mUrlLoadedListener);
				mWebDialog.show();
			}
		});
	}

	public void showHTMLString(final String iHTML, final boolean bModal) {
		mHandler.post(new Runnable(){
			public void run()
			{
				if (mWebDialog != null)
					mWebDialog.dismiss();
				mWebDialog = new WebViewDialog(mActivity, "about:blank", bModal);
				mWebDialog.mLoadingText = mLoadingText;
				mWebDialog.mCloseDrawable = mCloseImage;
				mWebDialog.setBounds(frameLeft, frameTop, frameWidth, frameHeight);
				mWebDialog.setOnUrlLoadingListener(mUrlLoadingListener);
				mWebDialog.setOnUrlLoadedListener(mUrlLoadedListener);
				mWebDialog.show();
				// The HTML is loaded after show(), into a dialog that was opened on about:blank.
				mWebDialog.LoadHTMLString(iHTML);
			}
		});
	}

	public void hide() {
		mHandler.post(new Runnable(){
			public void run()
			{
				if (mWebDialog != null) {
				    mWebDialog.dismiss();
					mWebDialog = null;
				}
			}
		});
	}

	public void setBounds(final int left, final int top, final int width, final int height) {
		// The bounds are stored even when no dialog exists, so the next show() or showHTMLString()
		// applies them. The posted task reads the fields when it runs, so two quick calls both
		// apply the latest values.
		frameLeft = left;
		frameTop  = top;
		frameWidth = width;
		frameHeight = height;
		if (mWebDialog != null) {
			mHandler.post(new Runnable(){
				public void run()
				{
					if (mWebDialog != null) {
						mWebDialog.setBounds(frameLeft, frameTop, frameWidth, frameHeight);
					}
				}
			});
		}
	}

	/**
	 * Only left and top change; the cached width and height are kept.
	 */
	public void setPosition(final int left, final int top) {
		frameLeft = left;
		frameTop  = top;
		if (mWebDialog != null) {
			mHandler.post(new Runnable(){
				public void run()
				{
					if (mWebDialog != null) {
						mWebDialog.setPosition(frameLeft, frameTop);
					}
				}
			});
		}
	}
	
	/**
	 * Unlike the other methods, this reads the dialog on the caller's thread without posting, and
	 * returns false when there is no dialog.
	 */
	public boolean canGoBack() {
		if (mWebDialog != null) {
			return mWebDialog.canGoBack();
		}
		return false;
	}
	
	public void goBack() {
		mHandler.post(new Runnable(){
			public void run()
			{
				if (mWebDialog != null) {
					mWebDialog.goBack();
				}
			}
		});
	}

	private WebViewDialog.OnUrlLoadingListener mUrlLoadingListener = new WebViewDialog.OnUrlLoadingListener() {
		@Override
		public boolean isAllow(WebView view, String url) {
			// Native code decides whether the dialog may load this URL.
			return JNIisAllowLoadingURL(url);
		}
	};

	private WebViewDialog.OnUrlLoadedListener mUrlLoadedListener = new WebViewDialog.OnUrlLoadedListener() {
		@Override
		public void onFinish(WebView view, String url, String userinfo) {
			JNIFinishLoadingURL(url, userinfo);
		}
	};

	// native callbacks
	private native void JNIInit();
	private native boolean JNIisAllowLoadingURL(String iUrl);
	private native void JNIFinishLoadingURL(String iUrl, String iUserInfo);
	
	private native void JNIButtonClick(String iUrl);

	// common function, proxy for webview
	public void openInBrowser(String url) {
		// Failures such as a URL that no activity can handle are caught and printed, so callers
		// never see an exception.
		try{
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			mActivity.startActivity(it);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean playYouTubeVideo(String videoId)
	{
        boolean ret = false;
        try {
        	String url = "https://www.youtube.com/watch?v=" + videoId;
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		mActivity.startActivity(intent);
    		ret = true ;
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return ret;
	}
	
	/**
	 * Reports a tap to native code as the fixed string "switch".
	 */
	private View.OnClickListener mOnSwitchButtonClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			JNIButtonClick("switch");
		}
	};		
}
