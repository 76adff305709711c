// Stand-in for a Mobile Ads error. The app's callbacks take one; no load or show fails here.
package com.google.android.gms.ads;

public class AdError {
    AdError() {
    }
}
