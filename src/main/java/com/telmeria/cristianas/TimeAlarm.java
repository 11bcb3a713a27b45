/*
 * Receives a broadcast and posts a notification only when the current time matches the "horario"
 * saved in "MyPrefs"; any other broadcast is ignored. Tapping the notification and pressing its
 * action button both open MainActivity.
 */
package com.telmeria.cristianas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.nordaza.versal.R;

import java.util.Calendar;
import java.util.Date;

public class TimeAlarm extends BroadcastReceiver {
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * A fixed ID, so a new notification replaces one still showing instead of adding another.
     */
    int notificationID=1;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(checkCorrectTimeAlarm(context)){

            sharedpreferences = context.getSharedPreferences(MyPREFERENCES , Context.MODE_PRIVATE);

            String ticker = "prueba";

            Intent resultIntent = new Intent(context, MainActivity.class);
            // If MainActivity is already in the task, the activities above it are closed.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The same PendingIntent serves both the notification tap and its action button.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Registra el servicio del Android encargado de las notificaciones
            // y nos permite usarlo.
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Crea una instancia del NotificationCompat.Builder para
            // construir la notificación.
            Notification noti = new NotificationCompat.Builder(context)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle("Nueva Frase Cristiana de Aliento")
                    .setContentText("De click para leer la frase de hoy")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_not)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .addAction(R.drawable.frases, ticker, resultPendingIntent)
                    .setVibrate(new long[]{100, 250, 100, 500})
                    .build();

            mNotificationManager.notify(notificationID, noti);
        }
    }

    // True when the stored time is within five seconds of now.
    private boolean checkCorrectTimeAlarm(Context context) {
        boolean actual=false;
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES , Context.MODE_PRIVATE);
        String horario= sharedpreferences.getString("horario", "");

        String horariosplit[] = horario.split(":");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Sets today at the stored hour and minute, keeping the seconds and milliseconds of now.
        // e.g. "8:30" checked at 8:30:42 gives 8:30:42, so the difference is a few ms and the
        // check passes for that whole minute.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horariosplit[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(horariosplit[1]));

        Calendar c2 = Calendar.getInstance();
        Date fecha1 = calendar.getTime();
        Date fecha2 = c2.getTime();
        // Takes the absolute difference, so a stored time just before or after now counts.
        long diferencia = (fecha1.getTime() - fecha2.getTime());
        if(diferencia < 0){
            diferencia = (diferencia*-1);
        }

        // Integer division truncates: 4999 ms gives 4 and passes, while 5000 ms gives 5 and fails.
        if((diferencia/1000) < 5){
            actual = true;
        }

        return actual;

    }
}
