/*
 * Schedules or cancels a daily repeating alarm that starts the service for the version-check
 * action at a chosen wall-clock time. getNextCheckTime finds the next occurrence of that hour and
 * minute. scheduleVersionCheck adds a random offset to it and registers the alarm.
 */
package us.fc2.app.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VersionCheckManager {

    public static void scheduleVersionCheck(Context context, boolean isEnabled, int hour, int minute) {
        Log.d("VersionCheckManager", "+ autoVersionCheckEnabled(Context, boolean, int, int)");
        Intent intent = new Intent("us.fc2.app.action.VERSION_CHECK");
        // Request code 0 and the same action produce matching PendingIntents both when setting and
        // when cancelling. That is why the disabled branch removes an alarm set earlier, while
        // FLAG_CANCEL_CURRENT replaces any older PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isEnabled) {
            Log.d("VersionCheckManager", "  version check enabled");
            Calendar calendar = getNextCheckTime(hour, minute);
            // Spread the start time randomly over the following 30 minutes
            long startTime = (long) (calendar.getTimeInMillis() + Math.random() * AlarmManager.INTERVAL_HALF_HOUR);
            long interval = AlarmManager.INTERVAL_DAY;
            // RTC uses wall-clock time and does not wake the device, so a check that falls due
            // while the device sleeps runs once it wakes. The alarm then repeats every
            // INTERVAL_DAY.
            alarmManager.setRepeating(AlarmManager.RTC, startTime, interval, pendingIntent);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
            Log.d("VersionCheckManager", sdf.format(new Date(startTime)));
        } else {
            Log.d("VersionCheckManager", "  version check disabled");
            alarmManager.cancel(pendingIntent);
        }
    }

    public static Calendar getNextCheckTime(int checkHour, int checkMinute) {
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        // A time equal to now counts as already past. At 14:30, a check at 14:30 or 09:00 moves to
        // tomorrow, while a check at 15:00 stays today.
        if (checkHour < nowHour || (checkHour == nowHour && checkMinute <= nowMinute)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, checkHour);
        calendar.set(Calendar.MINUTE, checkMinute);
        // Zeroing seconds and milliseconds makes the alarm land exactly on the requested minute
        // before the random offset is added.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
