/*
 * Gives native code access to Android device features: the app's notification settings, device
 * identifiers, phone calls and SIM state, the app's store page, the app's version, calendar events
 * with reminders, and local notifications through AlarmReceiver. It keeps the host activity as a
 * MainActivity and uses it as context, to start activities, and to check and request runtime
 * permissions. On Marshmallow and later, a method that needs a missing permission asks for it and
 * returns an empty, false or -1 result at once. The caller has to call again after the user grants
 * it. The first phone call request also registers a call-state listener that brings the app back
 * to the front when a call ends.
 */
package com.talrevex.cccoins;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.TimeZone;

public class AppNotifProxy
{
	/**
	 * The constructor casts to MainActivity, so passing any other Activity throws
	 * ClassCastException.
	 */
	private MainActivity mActivity;
	/**
	 * phoneCall creates this on first use, and it stays registered with the telephony service
	 * after that.
	 */
	private PhoneCallListener mPhoneListener = null;

	/**
	 * These request codes go to requestPermission and come back in onRequestPermissionsResult. The
	 * calendar code covers both the read and the write permission.
	 */
	private static final int PERMISSION_REQUEST_PHONE_CODE = 2;
	private static final int PERMISSION_REQUEST_PHONE_STATE_CODE = 3;
	private static final int PERMISSION_REQUEST_CALENDAR_CODE = 4;
	/**
	 * These are the content URIs of the calendar provider's events, reminders and calendars
	 * tables, used for every calendar query, insert and delete below.
	 */
	private static String CALENDAR_EVENT_URL = "content://com.android.calendar/events";
	private static String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";
	private static String CALENDAR_URL = "content://com.android.calendar/calendars";
	/******************************************************************************
	 * Constructor. Retain the outer activity that called this.
	 ******************************************************************************/
	public AppNotifProxy(Activity activity)
	{	
		mActivity = (MainActivity)activity;
		// Native setup runs only after the activity is stored.
		JNIInit();
	}
	
	private native void JNIInit();

	
	/**
	 * Grant results arrive here by request code. Calendar results fall through to the default
	 * case.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case PERMISSION_REQUEST_PHONE_CODE:
			// grantResults can be empty when a request is interrupted, so its length is checked
			// before the first element is read.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
			{
			}
			break;
		case PERMISSION_REQUEST_PHONE_STATE_CODE:
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
			{	
			}
			break;
		default:
			break;
		}
	}

	
	/******************************************************************************
	 * Open the app's notification settings.
	 ******************************************************************************/

	public void switchPushNotif()
	{
		// The settings screen is chosen by API level. O and later use the public action and
		// EXTRA_APP_PACKAGE. API 21 to 25 pass app_package and app_uid. KitKat opens the app
		// details screen, and older versions return without opening anything.
		Intent localIntent = new Intent();

		//直接跳到应用通知设置的代码
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			localIntent.putExtra("app_package", mActivity.getPackageName());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			localIntent.putExtra("app_package", mActivity.getPackageName());
			localIntent.putExtra("app_uid", mActivity.getApplicationInfo().uid);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.setData(Uri.parse("package:" + mActivity.getPackageName()));
		} else {
			return;
		}
		mActivity.startActivity(localIntent);
	}

	/******************************************************************************
	 * Device features.
	 ******************************************************************************/

	public String getDeviceName()
	{
		// This is the device model string from Build, not a name the user set.
		return Build.MODEL;		
	}
	

	public String getOSVersion()
	{
		// On Android the os.version property holds the Linux kernel version, not the Android
		// release number.
		return System.getProperty("os.version");		
	}
	
	/******************************************************************************
	 * Device token: the Android ID, or the Wi-Fi MAC address if none.
	 ******************************************************************************/

	public String getDeviceToken()
	{
		// When ANDROID_ID is null, the method returns the Wi-Fi MAC address that WifiManager
		// reports instead. Both values are printed to standard output.
		String result = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (result == null)
		{
			WifiManager manager = (WifiManager)mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = manager.getConnectionInfo().getMacAddress();
			System.out.println("MAC address=" + mac);
			return mac;
		}

		System.out.println("AndroidId=" + result);
		return result;
	}

	/**
	 * This returns an empty string when the permission is missing, when the telephony service
	 * gives no id, or when the lookup throws.
	 */
	public String getIMEI()
	{
		String result = "";
		// Returns "" while the READ_PHONE_STATE request is pending.
		if (isGrantedOrAsk(Manifest.permission.READ_PHONE_STATE, PERMISSION_REQUEST_PHONE_STATE_CODE) == false)
			return result;
		try
		{
			TelephonyManager mTelephonyMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = (mTelephonyMgr != null) ? mTelephonyMgr.getDeviceId() : null;
			if (imei != null)
				result = imei;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The listener sets a flag when a call goes off-hook. Only a later return to idle relaunches
	 * the app, so idle events before any call do nothing. The flag is then reset, so each call
	 * relaunches the app once.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		private boolean isPhoneCalling = false;
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	    	if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				isPhoneCalling = true;
            }
	    	if (state == TelephonyManager.CALL_STATE_IDLE && isPhoneCalling) {                 // 通话结束
                Intent localIntent = mActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(
                        mActivity.getBaseContext().getPackageName());
                // CLEAR_TOP brings back an existing launch activity and removes the activities
                // above it, rather than stacking a new copy.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(localIntent);
                isPhoneCalling = false;
            }
		}
	}

	/******************************************************************************
	 * Make a phone call.
	 ******************************************************************************/

	public void phoneCall(String phoneNumber)
	{
		// On Marshmallow and later, a missing CALL_PHONE permission is requested and the method
		// returns without dialling. The number is not stored, so the caller must call again after
		// the grant.
		if (mActivity.isMarshmallow() == true)
		{
			if (mActivity.isGranted(Manifest.permission.CALL_PHONE) == false)
			{
				mActivity.requestPermission(Manifest.permission.CALL_PHONE, PERMISSION_REQUEST_PHONE_CODE);
				return;
			}
		}

		try
		{
			// Registered once, so the app comes back to the front after each call.
			if (mPhoneListener == null)
			{
				mPhoneListener = new PhoneCallListener();
				TelephonyManager mTelephonyMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
				mTelephonyMgr.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
			// ACTION_CALL places the call straight away instead of opening the dialler. A
			// SecurityException from a revoked permission is caught and only printed.
			Intent phoneIntent = new Intent (Intent.ACTION_CALL);
			phoneIntent.setData (Uri.parse ("tel:" + phoneNumber));
			mActivity.startActivity (phoneIntent);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
	}

	/******************************************************************************
	 * Check if phone Sim card exists.
     ******************************************************************************/

	public boolean checkSimCard() {
		// This returns false while READ_PHONE_STATE is being asked for, when telephony is
		// unavailable, or on any exception.
		boolean result = false;
		if (mActivity.isMarshmallow() == true) {
			if (mActivity.isGranted(Manifest.permission.READ_PHONE_STATE) == false) {
				mActivity.requestPermission(Manifest.permission.READ_PHONE_STATE, PERMISSION_REQUEST_PHONE_STATE_CODE);
				return result;
			}
		}
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_ABSENT counts as no SIM, so states such as locked or unknown return
			// true.
			if (mTelephonyMgr != null && mTelephonyMgr.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/******************************************************************************
	 * Open the store that hosts the app.
	 ******************************************************************************/

	public void openAppStore(boolean newTask)
	{
		String appPackageName = mActivity.getPackageName(); // getPackageName() from Context or Activity object

		try
		{
			// The market scheme opens the installed store app. If no app handles it, the
			// ActivityNotFoundException falls back to the store's web page for the same package.
			Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			// With newTask, the store screen is kept out of history and cleared when the task is
			// reset.
			if (newTask == true) localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			mActivity.startActivity (localIntent);
		}
		catch (ActivityNotFoundException anfe)
		{
			Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
			if (newTask == true) localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			mActivity.startActivity (localIntent);
		}
	}
	
       /******************************************************************************
     * Platform dependent properties.
     ******************************************************************************/ 
	
    public String getAppVersionCode()
    {
        // This returns an empty string if the package lookup fails. Otherwise versionCode is given
        // as decimal text, for example 12 becomes "12".
        String result = "";
        try 
        {
            PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            result = Integer.toString(pi.versionCode);
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
        
        return result;
    }

     
    public String getAppVersionName()
    {
        // This stays an empty string only if the package lookup fails.
        String result = "";
        
        try 
        {
            PackageInfo pi =  mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            result = pi.versionName;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * This returns the new event's id, or -1 when a calendar permission is missing (and is being
     * asked for), when the device has no calendar, or when the event insert fails. The event
     * starts and ends at the same instant, with user as the title and gridID as the description.
     */
    public long addToDeviceCalendar(String user, String gridID, int year, int month, int day, int hour, int min, int second, int offset)
    {
        if (isCalendarGranted() == false)
            return -1;
        int calendarId = checkCalendarAccount(mActivity);
        if (calendarId < 0)
            return -1;

        Calendar cal = Calendar.getInstance();
        // Months are zero-based, as in schedule.
        cal.set(year, month, day, hour, min, second);
        // The start comes from the default time zone, which is also the event's time zone.
        long start = cal.getTimeInMillis();

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, user);
        event.put(CalendarContract.Events.DESCRIPTION, gridID);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, start);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri newEvent = mActivity.getContentResolver().insert(Uri.parse(CALENDAR_EVENT_URL), event);
        if (newEvent == null)
            return -1;
        // The new event's id is the last path segment of the URI that the insert returns.
        long eventId = ContentUris.parseId(newEvent);

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // MINUTES counts back from the start, so an offset of 15 alerts 15 minutes early. The
        // method returns eventId whatever this insert does.
        reminder.put(CalendarContract.Reminders.MINUTES, offset);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        mActivity.getContentResolver().insert(Uri.parse(CALENDAR_REMINDER_URL), reminder);
        return eventId;
    }

    /**
     * Months are zero-based, as in schedule.
     */
    public String queryCalendarEvent(int appMinute, int appDay, int appMonth) {
        // This returns an empty string when a permission is missing or no event matches.
        String result = "";
        if (isCalendarGranted() == false)
            return result;

        String[] projection = { CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART };
        // With no selection, the query reads every event on the device, not only the ones this app
        // added, in the provider's order.
        Cursor cursor = mActivity.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), projection, null, null, null);
        if (cursor == null)
            return result;
        Calendar cal = Calendar.getInstance();
        while (cursor.moveToNext())
        {
            cal.setTimeInMillis(cursor.getLong(1));
            // Only minute, day of month and month are compared; hour and year are ignored. For
            // example, appMinute 30, appDay 5 and appMonth 0 match the first event found at minute
            // 30 of any hour on day 5 of month 0, in any year.
            if (cal.get(Calendar.MINUTE) == appMinute && cal.get(Calendar.DAY_OF_MONTH) == appDay && cal.get(Calendar.MONTH) == appMonth)
            {
                result = cursor.getString(0);
                break;
            }
        }
        // break leaves the loop before this line, so the cursor is closed both after a match and
        // after the last row.
        cursor.close();
        return result;
    }

    public boolean deleteCalendarEvent(long eventID) 
    {
        if (isCalendarGranted() == false)
            return false;
        // This returns true only if at least one row was deleted. It returns false when a
        // permission is missing or the id matches no event.
        Uri event = ContentUris.withAppendedId(Uri.parse(CALENDAR_EVENT_URL), eventID);
        return mActivity.getContentResolver().delete(event, null, null) > 0;
    }

    /**
     * The id of the device's first calendar, or -1 where there is none.
     */
    private int checkCalendarAccount(Context context) {
        // The first calendar row in provider order is used, with no filter on account or on
        // whether the calendar is writable.
        int result = -1;
        String[] projection = { CalendarContract.Calendars._ID };
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_URL), projection, null, null, null);
        if (cursor == null)
            return result;
        if (cursor.moveToFirst())
            result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * On Marshmallow and later, asks for the calendar permission that is missing, and answers
     * false until both are granted.
     */
    private boolean isCalendarGranted()
    {
        // && stops early, so WRITE_CALENDAR is requested only once READ_CALENDAR is granted.
        // Getting both can take two calls.
        return isGrantedOrAsk(Manifest.permission.READ_CALENDAR, PERMISSION_REQUEST_CALENDAR_CODE)
                && isGrantedOrAsk(Manifest.permission.WRITE_CALENDAR, PERMISSION_REQUEST_CALENDAR_CODE);
    }

    private boolean isGrantedOrAsk(String permission, int requestCode)
    {
        // Below Marshmallow this always returns true, because permissions are granted at install
        // time.
        if (mActivity.isMarshmallow() == true && mActivity.isGranted(permission) == false)
        {
            mActivity.requestPermission(permission, requestCode);
            return false;
        }
        return true;
    }

		
	/******************************************************************************
	 * Show a local notification now.
	 ******************************************************************************/

	public void show(int id, String body)
	{
		// The title is the app name, and the ticker puts it before the body: "AppName: body".
		String title = mActivity.getString(R.string.app_name);
		String ticker = title + ": " + body;
		AlarmReceiver.showNotification (mActivity, id, title, body, ticker);
	}


	/******************************************************************************
	 * Local notification scheduler.
	 ******************************************************************************/

	public void schedule(int id, String body, int y, int m, int d, int h, int min, int s)
	{
		Calendar cal = Calendar.getInstance();
		// Calendar.set takes a zero-based month and leaves the milliseconds from the current time.
		// For example, m 0 and d 1 with h 9 schedule 09:00:00 on the first day of the first month
		// of year y.
		cal.set (y, m, d, h, min, s);

		// id is both the notification id and the alarm's request code, and cancel uses it to find
		// both.
		AlarmReceiver.scheduleNotification (mActivity, id, body, cal);
	}


	/******************************************************************************
	 * Cancel local notification scheduler.
	 ******************************************************************************/
	public void cancel(int id)
	{
		// This removes a notification already showing under id and cancels its pending alarm.
		AlarmReceiver.cancelNotification (mActivity, id);
	}

}
