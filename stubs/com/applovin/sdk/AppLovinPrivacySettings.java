// Stand-in for the AppLovin ad SDK's privacy settings. No AppLovin ads run here, so the consent
// goes nowhere.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasConsent, Context context) {
    }
}
