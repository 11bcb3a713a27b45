/*
 * Shows the phrases stored in Frases/frases.json as pages of a ViewPager with a circle indicator,
 * next to a banner and an interstitial ad. onActivityCreated first asks for a daily time through
 * configuracion when no "horario" is stored; otherwise it starts DownloadJSON directly.
 * DownloadJSON parses the file off the UI thread into arraylist, then binds the pager on the UI
 * thread. DetailOnPageChangeListener reads arraylist and writes through sharedpreferences, so both
 * must be set before the pager is bound.
 */
package com.telmeria.cristianas;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nordaza.versal.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaleriaFragment extends Fragment {

    private ViewPager pager;
    DetailOnPageChangeListener listener;
    JSONArray jsonarray;
    JSONObject jsonobject;
    /**
     * Holds one map per entry of the JSON "Data" array, each with both "frase" and "imagen" keys.
     * It is rebuilt by cargarFrases on the background thread and read on the UI thread only after
     * that finishes.
     */
    ArrayList<HashMap<String, String>> arraylist;
    HashMap<String, String> resultp = new HashMap<String, String>();
    ProgressDialog mProgressDialog;
    int READ_BLOCK_SIZE = 100;

    File file = null;
    File directory;

    /**
     * Service_Alarma and TimeAlarm open preferences under this same name to read the "horario"
     * time saved here.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.galeria_view, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes takes its progress dialog with it.
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before configuracion or the page listener run, since both write through it.
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES , Context.MODE_PRIVATE);

        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        // The banner goes in as the first child of the R.id.ads layout, and the same AdRequest is
        // reused for the interstitial below.
        rootLayout = (LinearLayout) getView().findViewById(R.id.ads);
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(unitid);
        rootLayout.addView(adView, 0);

        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // With no stored time, the phrases load only after the user picks one in the time picker;
        // otherwise they load right away.
        if(sharedpreferences.getString("horario", "").equals("")){
            configuracion();
        } else {
            new DownloadJSON().execute();
        }

        interstitial.loadAd(adRequest);
    }

    /**
     * Reads Frases/frases.json from the internal files dir. Returns what was read,
     * or "" if the file is missing or reading fails.
     */
    public String loadJSONFromFile() {
        String json="";
        try {
            directory = new File(getActivity().getFilesDir() + "/Frases");
            file = new File(directory,"frases.json");
            FileInputStream fin = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fin);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            int charRead;
            // read returns -1 at end of stream, which ends the loop. Each pass appends only the
            // first charRead chars, e.g. 250 chars arrive as 100, 100 and 50.
            while ((charRead=isr.read(inputBuffer))>0)
            {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                json += readString;
                inputBuffer = new char[READ_BLOCK_SIZE];
            }
            isr.close();
        } catch (IOException ex) {
        }
        return json;
    }

    /**
     * Opens a 12-hour time picker preset to the current time; picking a time saves it and starts
     * the phrase load.
     */
    public void configuracion(){

        Calendar calendar = Calendar.getInstance();
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        Toast.makeText(getActivity(), getString(R.string.lbl_set_alarm), Toast.LENGTH_LONG).show();
        TimePickerDialog tpd = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Stored without zero padding, e.g. 7:05 becomes "7:5"; Service_Alarma and
                        // TimeAlarm split on ":" and parse each part as an int. commit writes
                        // synchronously, so the value is saved before the load and
                        // MainActivity.accion start.
                        editor.putString("horario", Integer.toString(hourOfDay) + ":" + Integer.toString(minute));
                        editor.commit();

                        new DownloadJSON().execute();
                        MainActivity.accion(getActivity());
                    }
                },  mHour, mMinute, false);

        // Cancel shows a toast and opens a fresh picker, so this button does not leave the
        // fragment without a time.
        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    Toast.makeText(getActivity(), "Debes elegir un horario", Toast.LENGTH_LONG).show();
                    configuracion();
                }
            }

        });

        tpd.show();
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread and doInBackground only parses the
     * file. onPostExecute then builds the pager on the UI thread and dismisses the dialog.
     */
    public class DownloadJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle(getString(R.string.app_name));
            // Set progressdialog message
            mProgressDialog.setMessage("Cargando Frases");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Load the phrases from the stored JSON file
            cargarFrases();
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // The fragment was left or its activity recreated while the phrases loaded.
            if (getView() == null) return;

            // Locate the ViewPager in the fragment layout
            pager = (ViewPager) getView().findViewById(R.id.pagerGaleria);
            // Pass results to ViewPagerAdapter Class
            if(getActivity().getPackageName().startsWith("com.nordaza.imageswithphase")){
                // The adapter class is chosen by the application's package name prefix; both get
                // the same context and list.
                pager.setAdapter(new ImagePagerAdapter2(getActivity(), arraylist));
            } else {
                pager.setAdapter(new ImagePagerAdapter(getActivity(), arraylist));
            }
            // Binds the Indicator to the ViewPager
            final PageIndicator mIndicator = (CirclePageIndicator) getActivity().findViewById(R.id.indicatorGaleria);

            // The indicator is looked up in the activity's layout, not the fragment's, and drives
            // the pager from here on.
            mIndicator.setViewPager(pager);

            listener = new DetailOnPageChangeListener();
            mIndicator.setOnPageChangeListener(listener);
            // The start page is drawn from 1 to size-1 because Math.random() is in [0,1). With 10
            // phrases, 0.5*9+1 = 5.5 truncates to page 5, and page 0 is never the start.
            double nAleatorio =  (Math.random()*(arraylist.size()-1)) + 1;

            int nAleatorioEntero = (int) nAleatorio;
            mIndicator.setCurrentItem(nAleatorioEntero);
            // Close the progressdialog
            mProgressDialog.dismiss();
        }
        /**
         * Builds a new list on each call. Text that is not a JSON object, such as the "" returned
         * for a missing file, leaves obj null and the list empty.
         */
        public void cargarFrases(){
            // Create an array
            arraylist = new ArrayList<HashMap<String, String>>();

            JSONObject obj = null;

            try
            {
                obj = new JSONObject(loadJSONFromFile());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }


            if(obj != null){

                try {
                    // Locate the array name in JSON
                    jsonarray = obj.getJSONArray("Data");

                    // Missing keys are stored as "", so every map has both keys; a JSONException
                    // partway keeps the entries already added.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        jsonobject = jsonarray.getJSONObject(i);
                        // Retrive JSON Objects

                        if(jsonobject.has("frase")) {
                            map.put("frase", jsonobject.getString("frase"));
                        } else {
                            map.put("frase", "");
                        }

                        if(jsonobject.has("imagen")) {
                            map.put("imagen", jsonobject.getString("imagen"));
                        } else {
                            map.put("imagen", "");
                        }

                        arraylist.add(map);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the phrase and image of each selected page to "MyPrefs" and counts page changes for
     * the interstitial.
     */
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {


        @Override
        public void onPageSelected(int position) {
            // position indexes arraylist in the same order the adapter was given it.
            resultp = arraylist.get(position);
            editor = sharedpreferences.edit();
            editor.putString("frase", resultp.get("frase"));
            editor.putString("imagen", resultp.get("imagen"));
            editor.commit();

            // Show an interstitial every fourth page change
            if (counter==3){
                displayInterstitial();
                counter=0;
            }else{
                counter++;
            }
        }

    }
    private final String unitid="ca-app-pub-0000000000000000/0000000000";
    AdRequest adRequest;
    private AdView adView;
    LinearLayout rootLayout;
    private InterstitialAd interstitial;
    /**
     * Shows the interstitial only once it has finished loading; otherwise the call does nothing.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
    /**
     * Counts page changes since the last interstitial attempt: 0, 1, 2, 3. The change that finds 3
     * calls displayInterstitial and resets it to 0, whether or not an ad was shown.
     */
    int counter=0;
}
