// Stand-in for the Mobile Ads load failure. The app's load callbacks take one; no load fails here.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    private LoadAdError() {
    }
}
