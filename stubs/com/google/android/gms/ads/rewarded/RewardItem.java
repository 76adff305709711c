// Stand-in for a Mobile Ads reward. The app reads nothing from it, only that one was earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
