/*
 * Shows local notifications, plays a ringtone and vibration without a notification, and hands
 * timed requests to the alarm scheduler. send routes a NotifyModule to one of four paths: alarm
 * scheduling, a ringer-mode alert for null or empty requests, a bare sound and vibration alert, or
 * a posted notification. postNotification takes a simpler NotificationArgs and either starts the
 * entrance activity or posts. From Android 8 sound, lights and vibration go on a notification
 * channel, below that on the builder. Both posting paths share one id counter stored in AppPrefs,
 * and tapping opens the entrance activity with a JSON api_arguments extra.
 */
package com.evdavex.stable.device3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.evdavex.stable.device.SystemServices;
import com.evdavex.stable.module.NotifyModule;
import com.evdavex.stable.audio.SoundEffectPlayer;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.alarm.AlarmScheduler;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.widget2.ResourceHelper;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzapp.DataProvider;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Fallback pattern in milliseconds for requests that give none: in Vibrator.vibrate(long[],
     * int) the first value is a delay, then on and off durations alternate.
     */
    static final long[] vibratePattern = {100L, 500L, 100L, 500L};

    /**
     * Created by the first getInstance call from the application context; the contexts passed to
     * later calls are ignored.
     */
    private static NotificationHelper instance;
    private NotificationManager notificationManager;
    private Vibrator vibrator;
    private Context context;

    /**
     * Written as "type" in api_arguments: typeOpenPage for notifications from send, typeDefault
     * for those from postNotification.
     */
    public static int typeDefault = 0;
    public static int typeOpenPage = 1;

    private NotificationHelper(Context context) {
        notificationManager = SystemServices.getNotificationManager(context);
        this.context = context;
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null)
            instance = new NotificationHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Posts a notification built from a NotifyModule. Empty content falls back to a localized
     * reminder string and an empty title to the app name. Returns the id used, which can later be
     * passed to cancel.
     */
    private int showNotification(NotifyModule moduleArgs) {
        String channelID = null;
        if (isChannelSupported())
            channelID = createChannel(moduleArgs.sound, moduleArgs.light,
                    moduleArgs.vibratePattern);
        final String content;
        {
            String text = moduleArgs.getContent();
            content = StringUtils.isEmpty(text) ? LocaleStrings.newReminder
                    : text;
        }

        final NotificationManager nm = notificationManager;
        final String appName = UZCoreUtil.getAppName();

        final String title;
        {
            String t = moduleArgs.getTitle();
            title = StringUtils.isEmpty(t) ? appName : t;
        }

        Notification.Builder notiBuilder;
        if (channelID == null)
            notiBuilder = new Notification.Builder(context);
        else
            notiBuilder = new Notification.Builder(context, channelID);

        notiBuilder.setContentTitle(title);
        notiBuilder.setContentText(content);
        notiBuilder.setTicker(appName);
        notiBuilder.setAutoCancel(true);

        if (channelID == null) {
            int defs = 0;
            if ("default".equals(moduleArgs.sound)) {
                defs |= Notification.DEFAULT_SOUND;
            } else if (!StringUtils.isEmpty(moduleArgs.sound)) {
                String path = moduleArgs.sound.replaceFirst("file://", "");
                File file = new File(path);
                Uri uri = DataProvider.getFileUri(context, file);
                if (uri != null)
                    notiBuilder.setSound(uri);
            }

            if (moduleArgs.light) {
                defs |= Notification.DEFAULT_LIGHTS;
            }

            notiBuilder.setDefaults(defs);

            // Vibration is set on every pre-channel notification, using the class pattern when the
            // request has none.
            long[] vp = moduleArgs.vibratePattern;
            if (vp != null) {
                notiBuilder.setVibrate(vp);
            } else {
                notiBuilder.setVibrate(vibratePattern);
            }
        }

        notiBuilder.setSmallIcon(ResourceHelper.getIconResId());

        // When updating, the last stored id is reused without advancing, so the new notification
        // replaces the earlier one with that id, and the PendingIntent gets FLAG_UPDATE_CURRENT.
        // Otherwise the counter advances first: with 1073741830 stored, updating uses 1073741830
        // and a new notification uses 1073741831.
        final boolean iu = moduleArgs.isUpdateCurrent();
        final int notifyID = iu ? nextNotifyId(false)
                : nextNotifyId(true);
        notiBuilder.setContentIntent(buildPendingIntent(
                moduleArgs.getExtra(), iu, notifyID, true));

        Notification noti = notiBuilder.build();
        nm.notify(notifyID, noti);

        return notifyID;
    }

    private void playAlert(NotifyModule moduleArgs) {
        if (moduleArgs.sound != null) {
            if ("default".equals(moduleArgs.sound)) {
                playRingtone(null);
            } else if (!StringUtils.isEmpty(moduleArgs.sound)) {
                playRingtone(parseUri(moduleArgs.sound));
            }
        }

        long[] vibratePattern = moduleArgs.vibratePattern;
        if (vibratePattern != null) {
            vibrate(vibratePattern);
        }
    }

    /**
     * Dispatch order: alarm info comes first, then a null or empty request falls back to the
     * ringer-mode alert, then a request without notify data only plays sound and vibration; only
     * the last path posts. Returns the alarm id (or -1 when scheduling fails), -1 for both alert
     * paths, or the notification id.
     */
    public int send(NotifyModule moduleArgs) {
        if (moduleArgs != null && moduleArgs.hasAlarm())
            return scheduleAlarm(moduleArgs);

        if (moduleArgs == null || moduleArgs.empty()) {
            isSilent();
            return -1;
        }

        if (!moduleArgs.hasNotify()) {
            playAlert(moduleArgs);
            return -1;
        }

        return showNotification(moduleArgs);
    }

    private int getRingerMode() {
        return SoundEffectPlayer.getRingerMode(context);
    }

    private boolean isChannelSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Ids other than -1 below 1073741823, negatives included, are treated as alarm ids and
     * cancelled in the scheduler. -1 cancels every notification this app posted, and ids from
     * 1073741823 up are cancelled as notifications. The split works because the notification
     * counter defaults to 1073741823 and counts upward from there.
     */
    public void cancel(int nid) {
        if (nid != -1 && nid < 1073741823) {//闹钟id范围
            AlarmScheduler.cancel(context, nid);
            return;
        }

        if (nid == -1) {// 关闭所有通知
            notificationManager.cancelAll();
            return;
        }
        notificationManager.cancel(nid);
    }

    /**
     * With launchApp set nothing is posted: the entrance activity is started and -1 returned.
     * Otherwise the channel gets "default" when sound is on, the request is not silent and no
     * custom URI is set. In every other case it gets soundUri, where null silences the channel and
     * a string is handled as a file path.
     */
    public int postNotification(NotificationArgs args) {
        if (args.launchApp) {
            Intent intent = buildLaunchIntent(args.target);
            context.startActivity(intent);
            return -1;
        }

        String channelID = null;
        if (isChannelSupported())
            channelID = createChannel(!args.isSilent() && args.sound && args.soundUri == null
                    ? "default" : args.soundUri, true, null);

        // keepOld reuses the last id without advancing, so the new notification replaces the one
        // posted under it, and the PendingIntent uses FLAG_UPDATE_CURRENT.
        final int notifyID = nextNotifyId(!args.keepOld);
        final int icon = ResourceHelper.getIconResId();
        PendingIntent pendingIntent = buildPendingIntent(args.target,
                args.keepOld, notifyID, false);

        Notification.Builder notiBuilder;
        if (channelID == null)
            notiBuilder = new Notification.Builder(context);
        else
            notiBuilder = new Notification.Builder(context, channelID);

        notiBuilder.setContentIntent(pendingIntent);
        notiBuilder.setSmallIcon(icon);
        final String appName = UZCoreUtil.getAppName();
        notiBuilder.setTicker(appName);
        notiBuilder.setContentTitle(!StringUtils.isEmpty(args.title) ? args.title : appName);
        notiBuilder.setContentText(args.content);
        notiBuilder.setAutoCancel(true);
        notiBuilder.setWhen(System.currentTimeMillis());

        // Pre-channel devices that are not silent: defaults come from the sound and vibrate
        // booleans, and a custom soundUri is set after them. Since setSoundUri clears sound, a
        // custom URI with vibrate on gives DEFAULT_VIBRATE plus that URI.
        if (channelID == null && !args.isSilent()) {
            int defs;
            if (args.sound && args.vibrate) {
                defs = Notification.DEFAULT_ALL;
            } else if (args.vibrate) {
                defs = Notification.DEFAULT_VIBRATE;
            } else if (args.sound) {
                defs = Notification.DEFAULT_SOUND;
            } else {
                defs = 0;
            }
            notiBuilder.setDefaults(defs);
            if (args.soundUri != null) {
                Uri uri = parseUri(args.soundUri);
                if (uri != null)
                    notiBuilder.setSound(uri);
            }
        }

        Notification noti = notiBuilder.build();
        notificationManager.notify(notifyID, noti);
        return notifyID;
    }

    /**
     * Request for postNotification; sound starts on and vibrate off.
     */
    public static class NotificationArgs {
        public String title;
        public String content;
        public String target;
        public boolean sound = true;
        public boolean vibrate;
        public boolean keepOld;
        public boolean launchApp;
        public boolean ignoreDefaults;
        private String soundUri;

        /**
         * Choosing a custom sound turns off the default-sound flag, so after this call only the
         * custom URI applies unless sound is set again.
         */
        public void setSoundUri(String soundUri) {
            this.soundUri = soundUri;
            sound = false;
        }

        /**
         * ignoreDefaults forces silence whatever the other fields say; otherwise the request is
         * silent only when vibrate and sound are both false and soundUri is null.
         */
        public boolean isSilent() {
            if (ignoreDefaults) return true;
            if (vibrate || sound || (soundUri != null))
                return false;
            return true;
        }
    }

    /**
     * Alert for empty requests, chosen by the current ringer mode: mode 2 plays the default
     * notification ringtone and vibrates, mode 1 only vibrates with the class pattern, and any
     * other mode does nothing.
     */
    private void isSilent() {
        int ringerMode = getRingerMode();
        if (ringerMode == 2) {
            playRingtone(null);
            vibrate(vibratePattern);
        } else if (ringerMode == 1) {
            vibrate(vibratePattern);
        }
    }

    /**
     * A null URI selects the system default notification sound. Exceptions while resolving or
     * playing are swallowed, so a failed sound does not stop the caller.
     */
    private void playRingtone(Uri uri) {
        try {
            if (uri == null)
                uri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                ringtone.play();
            }
        } catch (Exception e) {
        }
    }


    /**
     * The Vibrator is fetched on first use and cached in the field. Any running vibration is
     * cancelled before the new pattern starts, and the pattern plays once because the repeat index
     * is -1.
     */
    private void vibrate(long[] pattern) {
        if (pattern == null) return;
        if (vibrator == null) {
            try {
                vibrator = SystemServices.getVibrator(context);
                if (!vibrator.hasVibrator()) {//判断系统是否支持震动
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            vibrator.cancel();
        } catch (Exception e) {
        }
        if (vibrator != null) {
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Reads time (interval), hour, minutes, daysOfWeek and openApp from alarmInfo, with 0 or false
     * for missing keys. With interval 0 the hour must be 0 to 23 and the minute 0 to 59, else -1
     * comes back unscheduled: hour 25 with time 0 gives -1, but hour 25 with time 60000 is passed
     * on. openApp and a parsed sound URI are merged into the notify JSON, which goes to the
     * scheduler as a string.
     */
    private int scheduleAlarm(NotifyModule moduleArgs) {
        Context ctx = WebviewManager.requireInstance().getAppContext();
        JSONObject in = moduleArgs.alarmInfo;
        int daysOfWeek[] = null;
        long interval = in.optLong("time", 0);
        int hour = in.optInt("hour", 0);
        int minute = in.optInt("minutes", 0);
        if (0 == interval
                && (hour < 0 || hour > 23 || minute < 0 || minute > 59))//无间隔且时分无效
            return -1;
        JSONArray day = in.optJSONArray("daysOfWeek");
        // A missing array gives an empty daysOfWeek, and non-numeric items become 0 through
        // optInt.
        int days = day != null ? day.length() : 0;
        daysOfWeek = new int[days];
        for (int i = 0; i < days; i++) {
            daysOfWeek[i] = day.optInt(i);
        }
        boolean openApp = in.optBoolean("openApp", false);
        JSONObject notifyInfo = moduleArgs.notifyInfo;
        String soundUri = null;

        // A fresh object is used when the request has no notify info, so openApp can still be
        // recorded.
        if (notifyInfo == null) {
            notifyInfo = new JSONObject();
        }
        if (moduleArgs.sound != null) {
            Uri uri = parseUri(moduleArgs.sound);
            if (uri != null) {
                soundUri = uri.toString();
            }
        }
        try {
            notifyInfo.put("openApp", openApp);
            if (soundUri != null)
                notifyInfo.put("soundUri", soundUri);
        } catch (Exception ignored) {
        }
        int alarmID = -1;
        try {
            alarmID = AlarmScheduler.schedule(ctx, hour, minute, daysOfWeek, interval,
                    notifyInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alarmID;
    }


    /**
     * The notification id is the request code, so notifications with different ids get separate
     * PendingIntents and extras. FLAG_UPDATE_CURRENT replaces the extras of an existing one with
     * the same id, and FLAG_ONE_SHOT lets it fire once. From Android 12 FLAG_IMMUTABLE is added,
     * because the platform requires a mutability flag there.
     */
    private PendingIntent buildPendingIntent(String target,
                                             boolean currentUpdate, int nid, boolean isPage) {
        Intent intent = new Intent(context, EntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", isPage ? typeOpenPage : typeDefault);
            if (!StringUtils.isEmpty(target)) {
                obj.put("value", target);
            }
        } catch (Exception ignored) {
        }
        intent.putExtra("api_arguments",
                obj.toString());
        int pintentFlag = currentUpdate ? PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pintentFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, nid, intent,
                pintentFlag);
    }

    /**
     * Builds the launch intent for the entrance activity. The api_arguments
     * extra is added only when target is non-empty, and its type is always 0.
     */
    private Intent buildLaunchIntent(String target) {
        Intent intent = new Intent(context, EntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!StringUtils.isEmpty(target)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", 0);
                obj.put("value", target);
            } catch (Exception ignored) {
            }
            intent.putExtra("api_arguments",
                    obj.toString());
        }
        return intent;
    }

    /**
     * Synchronized so two callers cannot read the same value and both store id+1. The stored value
     * defaults to 1073741823, so the first advancing call returns 1073741824 and a non-advancing
     * call before any post returns 1073741823 without storing.
     */
    private synchronized int nextNotifyId(boolean increase) {
        AppPrefs prefs = AppPrefs.getInstance();
        int id = prefs.getInt("last_notifyId",
                1073741823);
        if (!increase)
            return id;
        id++;
        prefs.putInt("last_notifyId", id);
        return id;
    }

    private String createChannel(String sound, boolean light,
                                 long[] pattern) {
        boolean vid = "default".equals(sound);

        final String cN = vid ? "应用消息通知" : "新消息通知";
        final String cid = vid ? "app_no_channel_2" : "app_no_channel_1";
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel;
        mChannel = new NotificationChannel(cid, cN, importance);

        mChannel.setDescription("应用收到新消息时使用的通知类别");
        if (!StringUtils.isEmpty(sound) && !"default".equals(sound)) {
            String path = sound.replaceFirst("file://", "");
            File file = new File(path);
            Uri uri = DataProvider.getFileUri(context, file);
            if (uri != null) {
                AudioAttributes aa = new AudioAttributes.Builder().build();
                mChannel.setSound(uri, aa);
            }
        } else if (StringUtils.isEmpty(sound)) {
            mChannel.setSound(null, null);
        }

        if (light) {
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
        }
        mChannel.enableVibration(true);
        if (pattern != null) {
            mChannel.setVibrationPattern(pattern);
        } else {
            mChannel.setVibrationPattern(vibratePattern);
        }

        notificationManager.createNotificationChannel(mChannel);
        return cid;
    }

    /**
     * Returns null when Uri.parse throws, for example on a null string.
     */
    public static Uri parseUri(String str) {
        try {
            return Uri.parse(str);
        } catch (Exception e) {
            return null;
        }
    }
}
