package com.nordaza.versal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telmeria.cristianas.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before MainActivity is opened.
     */
    private static final long SPLASH_SCREEN_DELAY = 3000;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set the main layout of the activity
        setContentView(R.layout.splash_screen);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Assigned before startActivity so the static field is already set when
                // MainActivity starts.
                MainActivity.URL="https://verses-host.example/versiculos.json";
                // Start the next activity
                Intent mainIntent = new Intent().setClass(
                        SplashScreenActivity.this, MainActivity.class);
                startActivity(mainIntent);

                // Close the activity so the user won't able to go back this
                // activity pressing Back button
                finish();
            }
        };

        // Keep the splash visible for a fixed delay before opening the main activity.
        timer = new Timer();
        // Runs the task once on the Timer's own thread, not the UI thread.
        timer.schedule(task, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the delay leaves the splash without opening the main activity.
        timer.cancel();
    }
}
