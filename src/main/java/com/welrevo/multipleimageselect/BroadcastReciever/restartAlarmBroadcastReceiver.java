package com.welrevo.multipleimageselect.BroadcastReciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class restartAlarmBroadcastReceiver extends BroadcastReceiver {


    /**
     * Request code 100 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so rescheduling
     * replaces the alarm rather than adding another.
     */
    public void scheduleAlarm(Context context) {


        // Broadcast intent that is sent each time the alarm fires
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        intent1.addCategory(Intent.CATEGORY_DEFAULT);

        /* Schedule the alarm! */

        // Use inexact repeating which is easier on battery (system can phase events and not wake at exact times)

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        // First alarm in about 15 seconds, then repeating every hour
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 15);
        // INTERVAL_DAY / 24 = 86,400,000 / 24 = 3,600,000 ms, one hour. RTC does not wake the
        // device; a due alarm waits until the device is awake.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY / 24, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The alarm is scheduled only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {


            scheduleAlarm(context);
        }

    }
}
