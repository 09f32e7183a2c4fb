package com.talrevex.cccoins;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.talrevex.common.WebViewDialogProxy;

/**
 * The activity that Android launches. It loads the game's native library and creates the proxies
 * that the native code calls, and hands them the activity's events.
 */
public class MainActivity extends Activity
{
	private static final String ADMOB_APP_ID = "ADMOB_APP_ID_PLACEHOLDER";

	static
	{
		System.loadLibrary("cccoins");
	}

	AdMob mAdMob;
	AppNotifProxy mAppNotifProxy;
	WebViewDialogProxy mWebViewDialogProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAdMob = new AdMob(this, ADMOB_APP_ID);
		mAppNotifProxy = new AppNotifProxy(this);
		mWebViewDialogProxy = new WebViewDialogProxy(this, getString(R.string.loading), getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
	}

	public boolean isMarshmallow()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public boolean isGranted(String permission)
	{
		return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermission(String permission, int requestCode)
	{
		requestPermissions(new String[] { permission }, requestCode);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mAdMob.onResume();
	}

	@Override
	protected void onPause()
	{
		mAdMob.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mAdMob.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		mAppNotifProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mWebViewDialogProxy.onActivityResult(requestCode, resultCode, data);
	}
}
