/*
 * Adds nothing to ImagePagerAdapter: the constructor passes both arguments through, so pages,
 * count and image downloads behave identically.
 */
package com.telmeria.cristianas;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The phrase pager of the com.nordaza.imageswithphase build.
 */
public class ImagePagerAdapter2 extends ImagePagerAdapter {

    public ImagePagerAdapter2(Context context, ArrayList<HashMap<String, String>> arraylist) {
        super(context, arraylist);
    }
}
