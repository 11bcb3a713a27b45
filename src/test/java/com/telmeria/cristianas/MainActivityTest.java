/*
 * Drives the app through Robolectric against a real local HTTP server and a real
 * Frases/frases.json in the app's files directory. Each test either serves the verses with serve
 * and sets MainActivity.URL, or seeds the file with store and points URL nowhere. It then builds
 * MainActivity with a stored "horario" through gallery, and await pumps the main looper until the
 * ViewPager has its adapter. DOS is the two-phrase template whose %s fills the second phrase's
 * image. The server started by serve is stopped after each test.
 */
package com.telmeria.cristianas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nordaza.versal.R;
import com.nordaza.versal.SplashScreenActivity;
import com.sun.net.httpserver.HttpServer;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Splash, fetched verses, first-run alarm time, phrase pages, kept phrase and ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Uno's image is always empty, so formatting with "" gives two text-only pages.
     */
    static final String DOS = "{\"Data\":[{\"frase\":\"Uno\",\"imagen\":\"\"},{\"frase\":\"Dos\",\"imagen\":\"%s\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    /**
     * The same path MainActivity writes, so tests can seed it before launch or inspect it after.
     */
    private final File frases = new File(app.getFilesDir(), "Frases/frases.json");
    /**
     * Set by serve; stays null in tests that use no server, which stop allows for.
     */
    private HttpServer server;
    private MainActivity activity;

    /** Runs the UI thread's queue until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of a 50 ms sleep make the ten seconds; each round idles the main looper so
        // posted work such as AsyncTask results runs, while the sleep lets background downloads
        // progress.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Serves the file at that path on 127.0.0.1 and returns its URL. */
    private String serve(String path, byte[] body) throws Exception {
        // Port 0 asks the system for a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Contexts match by path prefix, so any request starting with path gets this same body.
        server.createContext(path, exchange -> {
            // A positive length sends a fixed Content-Length; a zero-length body would be sent
            // chunked instead.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private void store(String json) throws Exception {
        // Files.write does not create missing folders, so Frases is made first.
        frases.getParentFile().mkdirs();
        // UTF-8 bytes, replacing any earlier file.
        Files.write(frases.toPath(), json.getBytes("UTF-8"));
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.pagerGaleria);
    }

    private ViewPager gallery(String horario) throws Exception {
        // Storing a time first keeps the first-run time picker away, so the gallery opens
        // directly.
        prefs.edit().putString("horario", horario).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // pager() can be null until the download task finishes and adds the gallery fragment,
        // hence both checks.
        await(() -> pager() != null && pager().getAdapter() != null);
        return pager();
    }

    private String threePhrases() throws Exception {
        // Reads the image relative to the working directory and serves it at /cielo.png.
        String imagen = serve("/cielo.png", Files.readAllBytes(Paths.get("stubs/verses/cielo.png")));
        store(String.format(DOS.replace("]}", ",{\"frase\":\"Tres\",\"imagen\":\"%1$s\"}]}"), imagen));
        return imagen;
    }

    @Test
    public void launcherSplashStartsMainActivityAfterItsDelay() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long start = System.nanoTime();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        await(splash::isFinishing);
        // 3000_000_000 ns is three seconds, the least time the splash must wait before finishing.
        assertTrue(System.nanoTime() - start >= 3000_000_000L);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The splash also sets the verses address the download will use.
        assertTrue(MainActivity.URL.endsWith("/versiculos.json"));
    }

    @Test
    public void storesTheDownloadedVersesAndShowsThem() throws Exception {
        String json = String.format(DOS, "");
        MainActivity.URL = serve("/versiculos.json", json.getBytes("UTF-8"));
        assertEquals(2, gallery("7:5").getAdapter().getCount());
        // The stored file must equal the served body byte for byte.
        assertEquals(json, new String(Files.readAllBytes(frases.toPath()), "UTF-8"));
    }

    @Test
    public void failedDownloadKeepsTheStoredVerses() throws Exception {
        store(String.format(DOS, ""));
        // Nothing is expected to listen on loopback port 1, so the connection fails and only the
        // seeded file is shown.
        MainActivity.URL = "http://127.0.0.1:1/versiculos.json";
        assertEquals(2, gallery("7:5").getAdapter().getCount());
        assertEquals(String.format(DOS, ""), new String(Files.readAllBytes(frases.toPath()), "UTF-8"));
    }

    @Test
    public void firstRunAsksForTheAlarmTimeUntilOneIsSet() throws Exception {
        store(String.format(DOS, ""));
        // A null URL makes the download fail at once, leaving the seeded file.
        MainActivity.URL = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        // The picker comes with a toast asking for an alarm time.
        assertEquals(app.getString(R.string.lbl_set_alarm), ShadowToast.getTextOfLatestToast());

        Dialog first = ShadowDialog.getLatestDialog();
        ((TimePickerDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling makes the app show a new picker and a warning toast; comparing with first
        // waits for that new dialog.
        await(() -> ShadowDialog.getLatestDialog() != first);
        assertTrue(ShadowToast.showedToast("Debes elegir un horario"));

        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> pager().getAdapter() != null);
        // Hour 7 and minute 5 are stored unpadded as 7:5.
        assertEquals("7:5", prefs.getString("horario", ""));
        assertEquals(2, pager().getAdapter().getCount());
        // Confirming a time also starts the alarm service.
        assertEquals(Service_Alarma.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void everyPhraseIsAPageWithItsImageFromARandomStart() throws Exception {
        threePhrases();
        ViewPager pager = gallery("7:5");
        assertEquals(3, pager.getAdapter().getCount());
        // The opening page is random, but the test accepts only page 1 or 2.
        assertTrue(pager.getCurrentItem() >= 1 && pager.getCurrentItem() <= 2);
        // The indicator drives the pager it is bound to; page 1 keeps all three pages.
        ((CirclePageIndicator) activity.findViewById(R.id.indicatorGaleria)).setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // A page fails while it has a drawable exactly when its text is Uno, whose image is empty;
        // the wait ends once all three pages are laid out, Uno has no image and both others have
        // downloaded theirs.
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                boolean imagen = ((ImageView) pager.getChildAt(i).findViewById(R.id.imgFrase)).getDrawable() != null;
                if (imagen == ((TextView) pager.getChildAt(i).findViewById(R.id.txtFrase)).getText().equals("Uno")) {
                    return false;
                }
            }
            return pager.getChildCount() == 3;
        });
    }

    @Test
    public void rotatingWhileThePhrasesLoadKeepsTheGallery() throws Exception {
        store(String.format(DOS, ""));
        MainActivity.URL = null;
        // First while the verses download, then while the gallery reads them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().recreate();
        activity = controller.get();
        await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This recreation comes while the gallery is reading the stored phrases; the new pager
        // must still end up with both.
        activity = controller.recreate().get();
        await(() -> pager() != null && pager().getAdapter() != null);
        assertEquals(2, pager().getAdapter().getCount());
    }

    @Test
    public void malformedFileGivesAnEmptyGallery() throws Exception {
        // Truncated JSON: the gallery must survive the parse error and show no pages.
        store("{\"Data\":[{\"frase\":");
        assertEquals(0, gallery("7:5").getAdapter().getCount());
    }

    @Test
    public void pageChangesKeepThePhraseAndEveryFourthShowsTheInterstitial() throws Exception {
        String imagen = threePhrases();
        ViewPager pager = gallery("7:5");
        // Reads by reflection the private interstitial field of the first fragment, the gallery.
        InterstitialAd interstitial = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().getFragments().get(0), "interstitial");
        // Opening on a random page was the first change.
        int inicio = pager.getCurrentItem();
        // Change 2; each change stores the shown page's frase and imagen in MyPrefs, and page 0 is
        // Uno with an empty image.
        pager.setCurrentItem(0, false);
        assertEquals("Uno", prefs.getString("frase", null));
        assertEquals("", prefs.getString("imagen", null));
        // Change 3; inicio is 1 or 2, both pages carrying the served image.
        pager.setCurrentItem(inicio, false);
        assertEquals(imagen, prefs.getString("imagen", null));
        // An ad must be ready after the third change.
        assertTrue(interstitial.isLoaded());
        pager.setCurrentItem(0, false);
        // Change 4 shows the ad, after which it no longer reports loaded.
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void bannerComesFirstInTheAdsLayout() throws Exception {
        store(String.format(DOS, ""));
        gallery("7:5");
        // The banner must be the first child of the ads layout.
        assertTrue(((LinearLayout) activity.findViewById(R.id.ads)).getChildAt(0) instanceof AdView);
    }
}
