package com.evdavex.stable.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.evdavex.stable.device.SystemServices;
import com.evdavex.stable.device3.NotificationHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Alarms that post a notification later (or open the app when the notify JSON says "openApp").
 * An alarm fires once after interval ms when interval is set; otherwise at the next hour:minute,
 * again every week on the given days of week (Calendar.SUNDAY 1 .. SATURDAY 7), or once when no
 * day is given. Alarms are kept in the "alarm_scheduler" preferences under ids from 1 up, below
 * the notification ids.
 */
public class AlarmScheduler {
    private static final String PREFS = "alarm_scheduler";

    public static int schedule(Context context, int hour, int minute, int[] daysOfWeek, long interval, String notifyJson) throws Exception {
        SharedPreferences prefs = prefs(context);
        int id = prefs.getInt("last_id", 0) + 1;
        JSONObject alarm = new JSONObject();
        alarm.put("hour", hour);
        alarm.put("minute", minute);
        JSONArray days = new JSONArray();
        for (int day : daysOfWeek) {
            days.put(day);
        }
        alarm.put("days", days);
        alarm.put("notify", notifyJson);
        prefs.edit().putInt("last_id", id).putString(String.valueOf(id), alarm.toString()).apply();
        long now = System.currentTimeMillis();
        setAlarm(context, id, interval > 0 ? now + interval : nextTime(hour, minute, days, now));
        return id;
    }

    public static void cancel(Context context, int id) {
        SystemServices.getAlarmManager(context).cancel(pendingIntent(context, id));
        prefs(context).edit().remove(String.valueOf(id)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static PendingIntent pendingIntent(Context context, int id) {
        Intent intent = new Intent(context, Receiver.class);
        intent.putExtra("alarm_id", id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    private static void setAlarm(Context context, int id, long time) {
        SystemServices.getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, time, pendingIntent(context, id));
    }

    /**
     * The first hour:minute after now that falls on one of the days (any day when none is given).
     */
    static long nextTime(int hour, int minute, JSONArray days, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            if (calendar.getTimeInMillis() > now && onDay(days, calendar.get(Calendar.DAY_OF_WEEK))) {
                break;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    private static boolean onDay(JSONArray days, int day) {
        if (days.length() == 0) {
            return true;
        }
        for (int i = 0; i < days.length(); i++) {
            if (days.optInt(i) == day) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the alarm's notification, then sets the next weekly time or forgets the alarm.
     */
    static void onAlarm(Context context, int id) {
        String stored = prefs(context).getString(String.valueOf(id), null);
        if (stored == null) {
            return;
        }
        try {
            JSONObject alarm = new JSONObject(stored);
            JSONObject notify = new JSONObject(alarm.optString("notify", "{}"));
            NotificationHelper.NotificationArgs args = new NotificationHelper.NotificationArgs();
            args.title = notify.optString("title");
            args.content = notify.optString("content");
            args.target = notify.optString("extra");
            args.launchApp = notify.optBoolean("openApp");
            if (notify.has("soundUri")) {
                args.setSoundUri(notify.optString("soundUri"));
            }
            NotificationHelper.getInstance(context).postNotification(args);
            JSONArray days = alarm.optJSONArray("days");
            if (days != null && days.length() > 0) {
                setAlarm(context, id, nextTime(alarm.optInt("hour"), alarm.optInt("minute"), days, System.currentTimeMillis()));
            } else {
                prefs(context).edit().remove(String.valueOf(id)).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared in the manifest; AlarmManager wakes it for each alarm.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAlarm(context, intent.getIntExtra("alarm_id", -1));
        }
    }
}
