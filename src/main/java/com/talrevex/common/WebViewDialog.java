package com.talrevex.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * A web page in its own dialog window, with a loading text over the page and a close button in
 * the top right corner. Native code, through WebViewDialogProxy, decides which links may load.
 */
public class WebViewDialog extends Dialog {
	private static final int FILE_CHOOSER_REQUEST_CODE = 1001;

	public String mLoadingText;
	public Drawable mCloseDrawable;
	private Activity mActivity;
	private String mUrl;
	private WebView mWebView;
	private TextView mLoadingView;
	private OnUrlLoadingListener mUrlLoadingListener;
	private OnUrlLoadedListener mUrlLoadedListener;
	private ValueCallback<Uri[]> mFilePathCallback;

	public interface OnUrlLoadingListener {
		boolean isAllow(WebView view, String url);
	}

	public interface OnUrlLoadedListener {
		void onFinish(WebView view, String url, String userinfo);
	}

	public WebViewDialog(Activity activity, String url, boolean modal) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		mActivity = activity;
		mUrl = url;
		// A non-modal dialog lets touches outside its window reach the activity.
		if (!modal)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the link from loading.
				return mUrlLoadingListener != null && !mUrlLoadingListener.isAllow(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoadingView.setVisibility(View.GONE);
				if (mUrlLoadedListener != null) {
					String userinfo = Uri.parse(url).getUserInfo();
					mUrlLoadedListener.onFinish(view, url, userinfo == null ? "" : userinfo);
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
				mFilePathCallback = filePathCallback;
				mActivity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(getContext());
		layout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mLoadingView = new TextView(getContext());
		mLoadingView.setText(mLoadingText);
		layout.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		ImageButton closeButton = new ImageButton(getContext());
		closeButton.setImageDrawable(mCloseDrawable);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);

		mWebView.loadUrl(mUrl);
	}

	public void setOnUrlLoadingListener(OnUrlLoadingListener listener) {
		mUrlLoadingListener = listener;
	}

	public void setOnUrlLoadedListener(OnUrlLoadedListener listener) {
		mUrlLoadedListener = listener;
	}

	/**
	 * A width or height of 0 means the whole screen in that direction.
	 */
	public void setBounds(int left, int top, int width, int height) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = left;
		params.y = top;
		params.width = (width == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : width;
		params.height = (height == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : height;
		getWindow().setAttributes(params);
	}

	public void setPosition(int left, int top) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = left;
		params.y = top;
		getWindow().setAttributes(params);
	}

	public void LoadHTMLString(String html) {
		mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public void goBack() {
		mWebView.goBack();
	}

	/**
	 * Hands the file picked for the page's file input to the page once, or null when the pick
	 * was cancelled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null)
			return;
		Uri[] result = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
			result = new Uri[] { data.getData() };
		mFilePathCallback.onReceiveValue(result);
		mFilePathCallback = null;
	}
}
