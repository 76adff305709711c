// Stand-in for the Mobile Ads initialisation status. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
