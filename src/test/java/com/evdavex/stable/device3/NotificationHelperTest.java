package com.evdavex.stable.device3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.module2.EnginePage;
import com.uzmap.pkg.App;
import com.uzmap.pkg.EntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private static Notification posted(EnginePage engine, String title) {
        NotificationManager nm = (NotificationManager) engine.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void aPageNotificationIsPostedTappedAndCancelled() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("notification", "{\"notify\":{\"title\":\"Hi\",\"content\":\"Body\",\"extra\":\"order-1\"},"
                + "\"vibrate\":[0,300],\"light\":true}");
        int id = engine.answer().getJSONObject(1).getInt("id");
        Notification n = posted(engine, "Hi");
        assertEquals("Body", n.extras.getString(Notification.EXTRA_TEXT));
        NotificationManager nm = (NotificationManager) engine.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertArrayEquals(new long[]{0, 300}, nm.getNotificationChannel(n.getChannelId()).getVibrationPattern());
        assertTrue(nm.getNotificationChannel(n.getChannelId()).shouldShowLights());

        // the tap opens the app, whose pages hear "noticeclicked" with the arguments
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EntranceActivity.class.getName(), tap.getComponent().getClassName());
        App.call(engine.page(), "addEventListener", "{\"name\":\"noticeclicked\"}", "notice");
        engine.controller.newIntent(tap);
        String js = App.evaluated(engine.page());
        assertTrue(js, js.startsWith("api._onResult(\"notice\",{\"type\":1,\"value\":\"order-1\"}"));

        engine.call("cancelNotification", "{\"id\":" + id + "}");
        assertNull(posted(engine, "Hi"));
    }

    @Test
    public void anAlarmPostsItsNotificationLater() throws Exception {
        EnginePage engine = EnginePage.start();
        long now = System.currentTimeMillis();
        engine.call("notification", "{\"alarm\":{\"time\":60000},\"notify\":{\"title\":\"Later\",\"content\":\"Wake up\"}}");
        int id = engine.answer().getJSONObject(1).getInt("id");
        assertTrue(id >= 1 && id < 1073741823);
        // the engine's services are those of the context it was started with (its first one)
        Context context = WebviewManager.requireInstance().getAppContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 5000);
        assertNull(posted(engine, "Later"));

        alarm.operation.send();
        EnginePage.idle(100);
        assertEquals("Wake up", posted(engine, "Later").extras.getString(Notification.EXTRA_TEXT));
    }

    /** An alarm at a time of day needs a real hour and minute. */
    @Test
    public void anAlarmAtAnImpossibleTimeIsRefused() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("notification", "{\"alarm\":{\"hour\":25,\"minutes\":0},\"notify\":{\"title\":\"Never\"}}");
        assertEquals(-1, engine.answer().getJSONObject(1).getInt("id"));
    }
}
