/*
 * Checks Service_Alarma, the boot receiver and the alarm receiver through Robolectric shadows,
 * with the alarm time kept as "horario" in MyPrefs. Starting the service twice must leave one
 * daily RTC_WAKEUP alarm at the stored hour and minute. That alarm's PendingIntent broadcasts
 * com.telmeria.cristianas.alarm. A boot broadcast must start the service, which schedules nothing
 * while no time is stored. The alarm action itself must post notification 1 only in the stored
 * minute.
 */
package com.telmeria.cristianas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/** The daily alarm, its restart after boot and the notification it brings. */
@RunWith(RobolectricTestRunner.class)
public class AlarmaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores hour and minute unpadded as H:M, the form the service test also uses ("7:5"); commit
     * writes synchronously, so the receiver sees it at once.
     */
    private void horario(Calendar hora) {
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("horario", hora.get(Calendar.HOUR_OF_DAY) + ":" + hora.get(Calendar.MINUTE)).commit();
    }

    private void broadcast(String action) {
        // sendBroadcast only queues delivery on the main looper; idle runs the receivers before
        // the caller checks their effects.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceRegistersOneDailyAlarmAtTheStoredTime() {
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("horario", "7:5").commit();
        Robolectric.buildService(Service_Alarma.class).create().startCommand(0, 1);
        // Two separate starts; the count of 1 below requires the second registration to replace
        // the first rather than add another alarm.
        Robolectric.buildService(Service_Alarma.class).create().startCommand(0, 2);

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).getIntervalMs());
        Calendar hora = Calendar.getInstance();
        // Read back in the default time zone, the one Calendar.getInstance uses, so hour and
        // minute compare directly with 7 and 5.
        hora.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(7, hora.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, hora.get(Calendar.MINUTE));
        // operation is the PendingIntent handed to AlarmManager; its saved intent is what fires
        // each day.
        assertEquals("com.telmeria.cristianas.alarm", shadowOf(alarms.get(0).operation).getSavedIntent().getAction());
    }

    @Test
    public void bootStartsTheAlarmService() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Service_Alarma.class.getName(), started.getComponent().getClassName());
        // Before the first-run picker has stored a time, the service registers nothing.
        Robolectric.buildService(Service_Alarma.class, started).create().startCommand(0, 1);
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void alarmPostsTheNotificationOnlyInTheStoredMinute() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two minutes ahead, so the stored minute differs from the current one even if the clock
        // ticks over once during the test.
        Calendar otra = Calendar.getInstance();
        otra.add(Calendar.MINUTE, 2);
        horario(otra);
        broadcast("com.telmeria.cristianas.alarm");
        assertNull(shadowOf(manager).getNotification(1));

        horario(Calendar.getInstance());
        broadcast("com.telmeria.cristianas.alarm");
        Notification notification = shadowOf(manager).getNotification(1);
        // The notification must carry an action titled "prueba", and its content intent must open
        // MainActivity.
        assertEquals("prueba", notification.actions[0].title);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
