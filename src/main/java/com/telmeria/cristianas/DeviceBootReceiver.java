/*
 * Starts Service_Alarma on every broadcast this receiver gets, whatever its action, so the daily
 * alarm is set again.
 */
package com.telmeria.cristianas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, Service_Alarma.class);
        context.startService(myIntent);
    }
}
