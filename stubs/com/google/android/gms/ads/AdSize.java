// Stand-in for the Mobile Ads banner sizes. No banner is ever filled, so a size holds nothing.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize FULL_BANNER = new AdSize();

    private AdSize() {
    }
}
