/*
 * Runs the app end to end under Robolectric. It builds the launcher activity from the package's
 * launch intent, waits for the splash to finish, then builds the activity it started, optionally
 * pointing MainActivity.URL elsewhere first. It answers the first-run TimePickerDialog from the
 * horario property and waits until the gallery pager has an adapter. Finally it prints the stored
 * alarm time, the current page and the phrase and image kept in MyPrefs. Nothing is checked beyond
 * the waits in await, which fail after ten seconds.
 */
package com.nordaza.versal;

import static com.telmeria.cristianas.MainActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.telmeria.cristianas.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host the way Android does and prints what the gallery shows; run on demand
 * (see README), not by mvn test. -Dverses.url points MainActivity.URL at a server on this machine,
 * -Dhorario=H:M answers the first-run time picker.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        await(splash::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Read after the splash has run, because the splash sets its own address; without the
        // property that address is kept.
        MainActivity.URL = System.getProperty("verses.url", MainActivity.URL);
        System.out.println("Opening " + next.getComponent().getClassName() + " on " + MainActivity.URL);
        // Built from the exact intent the splash started, so whatever it carried reaches
        // MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        // Expects H:M, e.g. 7:05 or 7:5; a value without a colon makes horario[1] throw.
        String[] horario = System.getProperty("horario", "8:00").split(":");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(Integer.parseInt(horario[0]), Integer.parseInt(horario[1]));
        // Confirming the picked time lets the activity go on to the gallery.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> ((ViewPager) activity.findViewById(R.id.pagerGaleria)).getAdapter() != null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerGaleria);
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Empty string when nothing was stored.
        System.out.println("Alarm time: " + prefs.getString("horario", ""));
        // getCurrentItem is zero-based, so the +1 prints e.g. Page 2 of 3.
        System.out.println("Page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        System.out.println("Phrase: " + prefs.getString("frase", ""));
        System.out.println("Image: " + prefs.getString("imagen", ""));
    }
}
