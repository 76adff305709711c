// Stand-in for the MoPub ad SDK. No MoPub ads run here: initialising does nothing beyond telling
// the listener, if one is given, that it is done.
package com.mopub.common;

import android.content.Context;

public final class MoPub {
    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, Runnable onInitialized) {
        if (onInitialized != null) {
            onInitialized.run();
        }
    }
}
