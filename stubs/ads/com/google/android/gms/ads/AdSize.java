// Stand-in for Google's ads SDK (not served, not rebuilt): the banner size constant.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Has no width or height, unlike the SDK's full-width, auto-height constant.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
