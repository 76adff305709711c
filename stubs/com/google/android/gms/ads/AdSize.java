// Stand-in for the Mobile Ads banner sizes. The stand-in banner draws nothing, so a size holds nothing.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize FULL_BANNER = new AdSize();

    private AdSize() {
    }
}
