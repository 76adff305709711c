// Stand-in for the MoPub ad SDK's configuration: the ad unit it is set up with.
package com.mopub.common;

public final class SdkConfiguration {
    private SdkConfiguration() {
    }

    public static final class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
