/*
 * Each start of this service rebuilds the daily reminder from the "horario" value in "MyPrefs". It
 * cancels the previous alarm first and sets a new one only when a time is stored. The
 * PendingIntent is kept in a field so onDestroy can cancel the same alarm.
 */
package com.telmeria.cristianas;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Calendar;

/**
 * Registers one daily repeating "com.telmeria.cristianas.alarm" broadcast at the stored "horario"
 * time.
 */
public class Service_Alarma extends Service {


    AlarmManager alarmManager;
    Intent intent2;
    PendingIntent pendingIntent;

    SharedPreferences sharedpreferences;
    String MyPREFERENCES = "MyPrefs";
    PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on every startService call, so each start replaces the alarm with one built from the
     * current "horario".
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        sharedpreferences = getSharedPreferences(MyPREFERENCES , Context.MODE_PRIVATE);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();

        long ahora = System.currentTimeMillis();
        calendar.setTimeInMillis(ahora);
        String horario = sharedpreferences.getString("horario", "");
        // Needs "horario" as "H:M"; while none is stored (e.g. a boot before the first run) no
        // alarm is registered.
        String horariosplit[] = horario.split(":");

        // Uses the same action and request code 0 as the alarm set below, so this cancels an alarm
        // set by an earlier start.
        Intent intentOld = new Intent("com.telmeria.cristianas.alarm");
        PendingIntent pendingIntentOld = PendingIntent.getBroadcast(getBaseContext(), 0, intentOld, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntentOld);

        intent2 = new Intent("com.telmeria.cristianas.alarm");
        // Created before the empty check, so onDestroy always has a PendingIntent to cancel.
        pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        if (horario.equals("")) return;

        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horariosplit[0]));
        // Seconds and milliseconds keep the current values. A time already past today starts
        // tomorrow.
        calendar.set(Calendar.MINUTE, Integer.parseInt(horariosplit[1]));
        // e.g. "8:30" read at 9:00 is already past today, so the first broadcast comes at 8:30
        // tomorrow.
        if (calendar.getTimeInMillis() < ahora) calendar.add(Calendar.DAY_OF_MONTH, 1);

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the service also removes its alarm.
        alarmManager.cancel(pendingIntent);
        if (wakeLock != null) wakeLock.release();
    }

}
