// Stand-in for a Mobile Ads reward. The app reads nothing from it, and none is ever earned here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
