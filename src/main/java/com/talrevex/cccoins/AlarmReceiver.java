package com.talrevex.cccoins;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

// To receive the alarm time and show the scheduled notification.

// A broadcast receiver is a component that detects and responds to broadcast
// messages from the alarm manager. This broadcast message is generated from an
// intent, passed along to the alarm manager when it requests schedule. When
// the current time reaches the time of this alarm, the Android system will
// forward the alarm's intent to the alarm's BroadcastReceiver

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Any missing extra throws on toString(). The catch swallows it, so no notification is shown.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The notification text is passed with the BroadcastReceiver alarm
        // as an extra data bundle. Get that text from the Intent.
        try
        {
            Bundle bundle = intent.getExtras();
            String text = bundle.get("text").toString();
            String title = bundle.get("title").toString();
            String ticker = bundle.get("ticker").toString();
            // getInt yields 0 when "id" is absent.
            int id = bundle.getInt("id");

            showNotification(context, id, title, text, ticker);
        }
        catch (Exception e) {}
    }


    /******************************************************************************
     * Package a notification and show it.
     ******************************************************************************/

    public static void showNotification(Context context, int id, String title, String text, String ticker)
    {
        // Create a Pending intent for the next activity (MainActivity).
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent
        // that opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis());

        // 点击后自动清除通知
        Notification notif = mNotifyBuilder.build();
        // The notification is removed when the user taps it.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        // 设置最新事件个数
        notif.number = 1;

        // Get the NotificationManager with context.getSystemService().
        NotificationManager manager = (NotificationManager)context.getSystemService (Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification.
        manager.notify (id, notif);
    }


    public static void scheduleNotification(Context context, int id, String text, Calendar calendar)
    {
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        myIntent.putExtra("text", text);	// notification text body
        myIntent.putExtra("title", context.getString(R.string.app_name));	// notification title
        myIntent.putExtra("ticker", context.getString(R.string.app_name) + ": " + text);	// notification ticker
        myIntent.putExtra("id", id);	// notification id
        // The id is the request code, so each id gets its own PendingIntent and alarm. Setting an
        // alarm with an equal PendingIntent replaces the earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, PendingIntent.FLAG_ONE_SHOT);

        // Get the AlarmManager Service reference that delivers broadcast
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        long alarmTime = calendar.getTimeInMillis();
        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device to deliver.
        alarmManager.set (AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }


    public static void cancelNotification(Context context, int id)
    {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);

        Intent myIntent = new Intent(context, AlarmReceiver.class);
        // Extras are not part of PendingIntent matching, so the same component plus the same
        // request code finds the alarm set by scheduleNotification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
