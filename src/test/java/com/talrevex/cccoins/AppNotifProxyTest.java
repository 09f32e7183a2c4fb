package com.talrevex.cccoins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppNotifProxyTest
{
	private MainActivity mActivity;
	private AppNotifProxy mProxy;

	@Before
	public void setUp()
	{
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mProxy = mActivity.mAppNotifProxy;
	}

	private void grant(String... permissions)
	{
		shadowOf(mActivity.getApplication()).grantPermissions(permissions);
	}

	private void assertAskedFor(String permission)
	{
		ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
		assertArrayEquals(new String[] { permission }, request.requestedPermissions);
	}

	private TelephonyManager telephony()
	{
		return (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private NotificationManager notifications()
	{
		return (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void switchPushNotifOpensTheAppNotificationSettings()
	{
		mProxy.switchPushNotif();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
		assertEquals("com.talrevex.cccoins", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void deviceFacts()
	{
		assertEquals(Build.MODEL, mProxy.getDeviceName());
		assertEquals(System.getProperty("os.version"), mProxy.getOSVersion());

		Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
		assertEquals("android-id", mProxy.getDeviceToken());
		Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
		shadowOf((WifiManager)mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("02:00:00:00:00:01", mProxy.getDeviceToken());

		shadowOf(telephony()).setDeviceId("490154203237518");
		assertEquals("", mProxy.getIMEI());
		assertAskedFor(Manifest.permission.READ_PHONE_STATE);
		grant(Manifest.permission.READ_PHONE_STATE);
		assertEquals("490154203237518", mProxy.getIMEI());
	}

	@Test
	public void phoneCallAsksThenCallsAndComesBackAfterTheCall()
	{
		mProxy.phoneCall("5551234");
		assertAskedFor(Manifest.permission.CALL_PHONE);
		// Only the permission request starts.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(mActivity).getNextStartedActivity().getAction());
		assertNull(shadowOf(mActivity).getNextStartedActivity());

		grant(Manifest.permission.CALL_PHONE);
		mProxy.phoneCall("5551234");
		Intent call = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5551234"), call.getData());

		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Intent back = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void checkSimCardAsksThenReadsTheSimState()
	{
		assertFalse(mProxy.checkSimCard());
		assertAskedFor(Manifest.permission.READ_PHONE_STATE);

		grant(Manifest.permission.READ_PHONE_STATE);
		shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(mProxy.checkSimCard());
		shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(mProxy.checkSimCard());
	}

	@Test
	public void openAppStoreOpensTheMarketElseTheWebPage()
	{
		mProxy.openAppStore(false);
		assertEquals(Uri.parse("market://details?id=com.talrevex.cccoins"), shadowOf(mActivity).getNextStartedActivity().getData());

		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.talrevex.cccoins");
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
		shadowOf(mActivity.getApplication()).checkActivities(true);
		mProxy.openAppStore(true);
		assertEquals(web, shadowOf(mActivity).getNextStartedActivity().getData());
	}

	@Test
	public void appVersionIsTheManifests()
	{
		assertEquals("1", mProxy.getAppVersionCode());
		assertEquals("1.0", mProxy.getAppVersionName());
	}

	@Test
	public void calendarEventIsAddedFoundAndDeleted()
	{
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		assertEquals(-1, mProxy.addToDeviceCalendar("player", "grid-7", 2027, 0, 15, 9, 30, 0, 10));
		assertAskedFor(Manifest.permission.READ_CALENDAR);
		grant(Manifest.permission.READ_CALENDAR);
		assertEquals(-1, mProxy.addToDeviceCalendar("player", "grid-7", 2027, 0, 15, 9, 30, 0, 10));
		assertAskedFor(Manifest.permission.WRITE_CALENDAR);
		grant(Manifest.permission.WRITE_CALENDAR);
		// Granted, but the device has no calendar yet.
		assertEquals(-1, mProxy.addToDeviceCalendar("player", "grid-7", 2027, 0, 15, 9, 30, 0, 10));

		ContentValues account = new ContentValues();
		account.put(CalendarContract.Calendars.ACCOUNT_NAME, "player@example.com");
		mActivity.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, account);
		long eventId = mProxy.addToDeviceCalendar("player", "grid-7", 2027, 0, 15, 9, 30, 0, 10);
		assertTrue(eventId > 0);
		Cursor reminder = mActivity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, new String[] { CalendarContract.Reminders.MINUTES },
				CalendarContract.Reminders.EVENT_ID + " = ?", new String[] { String.valueOf(eventId) }, null);
		assertTrue(reminder.moveToFirst());
		assertEquals(10, reminder.getInt(0));
		assertEquals("grid-7", mProxy.queryCalendarEvent(30, 15, 0));
		assertEquals("", mProxy.queryCalendarEvent(31, 15, 0));

		assertTrue(mProxy.deleteCalendarEvent(eventId));
		assertEquals("", mProxy.queryCalendarEvent(30, 15, 0));
		assertFalse(mProxy.deleteCalendarEvent(eventId));
	}

	@Test
	public void showPostsTheNotification()
	{
		mProxy.show(5, "Coins are waiting");
		Notification notification = shadowOf(notifications()).getNotification(5);
		assertEquals("CC Coins", shadowOf(notification).getContentTitle());
		assertEquals("Coins are waiting", shadowOf(notification).getContentText());
	}

	@Test
	public void scheduledNotificationIsShownWhenItsAlarmFires()
	{
		mProxy.schedule(7, "Daily bonus", 2027, 5, 1, 8, 0, 0);
		AlarmManager alarms = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(2027, time.get(Calendar.YEAR));
		assertEquals(5, time.get(Calendar.MONTH));
		assertEquals(8, time.get(Calendar.HOUR_OF_DAY));

		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Daily bonus", shadowOf(shadowOf(notifications()).getNotification(7)).getContentText());

		// An alarm's intent without its text shows nothing.
		new AlarmReceiver().onReceive(mActivity, new Intent(mActivity, AlarmReceiver.class).putExtra("id", 8));
		assertNull(shadowOf(notifications()).getNotification(8));
	}

	@Test
	public void cancelRemovesTheNotificationAndItsAlarm()
	{
		mProxy.show(9, "Now");
		mProxy.schedule(9, "Later", 2027, 5, 1, 8, 0, 0);
		mProxy.cancel(9);
		assertNull(shadowOf(notifications()).getNotification(9));
		assertNull(shadowOf((AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
