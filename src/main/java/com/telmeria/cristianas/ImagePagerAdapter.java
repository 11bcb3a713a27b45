/*
 * Gives a ViewPager one inflated pagina_frase page per map in data. The "frase" value goes
 * straight into the text view. When "imagen" is not empty, a DownloadImage task fetches and
 * decodes that URL on a background thread, then sets the bitmap on the same page's image view on
 * the UI thread. instantiateItem adds the view to the container and returns that view as the
 * page's key, so isViewFromObject compares by identity and destroyItem removes the key cast back
 * to a View. The list is held by reference, so getCount reflects its current size.
 */
package com.telmeria.cristianas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.versal.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page per phrase: its "frase" as text and the image at its "imagen" URL.
 */
public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<HashMap<String, String>> data;

    public ImagePagerAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false, so the container only supplies layout params; the view is added
        // by hand before it is returned.
        View itemView = LayoutInflater.from(context).inflate(R.layout.pagina_frase, container, false);
        HashMap<String, String> resultp = data.get(position);

        TextView frase = (TextView) itemView.findViewById(R.id.txtFrase);
        frase.setText(resultp.get("frase"));

        // An empty "imagen" shows the text alone.
        if (!resultp.get("imagen").equals("")) {
            // Each instantiation starts its own task, so a page rebuilt after destroyItem
            // downloads its image again; the task keeps only the ImageView it was given.
            new DownloadImage((ImageView) itemView.findViewById(R.id.imgFrase)).execute(resultp.get("imagen"));
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Downloads a page's image off the UI thread and shows it on the UI thread.
     */
    public class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImage(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                InputStream in = new URL(urls[0]).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (IOException e) {
                // A read failure returns null instead of throwing, and decodeStream also yields
                // null for bytes that are not an image; either way the page keeps its text.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread; a null bitmap leaves the image view with no drawable.
            imageView.setImageBitmap(bitmap);
        }
    }
}
