// Stand-in for the Mobile Ads load failure. Every load in this build ends with NO_FILL.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
