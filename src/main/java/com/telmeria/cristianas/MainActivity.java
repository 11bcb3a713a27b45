/*
 * On create, a DescargarFrases task reads the whole body at the static URL into memory on a
 * background thread and writes it to Frases/frases.json under the app's files directory. Then, on
 * the UI thread, it replaces the content view with a new GaleriaFragment, which shows the stored
 * file. Download and write errors are swallowed, so the gallery opens in every case, over whatever
 * file was there before. accion is a static helper that starts Service_Alarma from any context.
 */
package com.telmeria.cristianas;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads the phrases at URL into Frases/frases.json, then shows them in GaleriaFragment.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Address of the phrases file, set by SplashScreenActivity before it starts this activity.
     */
    public static String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // URL may be null; new java.net.URL(null) throws MalformedURLException, an IOException, so
        // the catch takes it and only the stored file is shown.
        new DescargarFrases().execute(URL);
    }

    /**
     * Starts Service_Alarma, which registers the daily alarm at the stored "horario".
     */
    public static void accion(Context context) {
        context.startService(new Intent(context, Service_Alarma.class));
    }

    /**
     * Stores the downloaded file off the UI thread; on failure the file stored last stays.
     */
    public class DescargarFrases extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {
            try {
                // Read it all first, so a failed download leaves the earlier file whole.
                InputStream in = new java.net.URL(urls[0]).openStream();
                ByteArrayOutputStream json = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int leidos;
                // read gives -1 at end of stream, ending the loop; each pass appends at most 4096
                // bytes.
                while ((leidos = in.read(buffer)) > 0) {
                    json.write(buffer, 0, leidos);
                }
                in.close();

                // The gallery reads this same path; mkdirs does nothing when the folder already
                // exists.
                File directory = new File(getFilesDir() + "/Frases");
                directory.mkdirs();
                // Opening the stream truncates the earlier file, which is why the body is read in
                // full before this point.
                FileOutputStream fout = new FileOutputStream(new File(directory, "frases.json"));
                fout.write(json.toByteArray());
                fout.close();
            } catch (IOException ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // An activity recreated while the file downloaded shows the gallery from its own task.
            if (getSupportFragmentManager().isDestroyed()) return;
            // commitAllowingStateLoss lets the replacement go through even when the download ends
            // after the activity has saved its instance state.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new GaleriaFragment())
                    .commitAllowingStateLoss();
        }
    }
}
